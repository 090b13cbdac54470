package mod.azure.azurelib.hitbox;

import mod.azure.azurelib.platform.Services;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Helpers for routing player interactions to {@link AzHitboxRole#INTERACT}
 * hitboxes.
 */
public final class AzHitboxInteractions {

    private AzHitboxInteractions() {
        throw new UnsupportedOperationException();
    }

    /**
     * The {@link AzHitboxRole#INTERACT} hitbox the player's reach ray hits on
     * {@code target}, or {@code null} if none.
     */
    @Nullable
    public static AzHitboxHit findLookedAt(Player player, Entity target) {
        Vec3 eye = player.m_146892_();
        // No tolerance is added here, unlike server claim validation, so the client reach is
        // stricter.
        Vec3 end = eye.m_82549_(player.m_20252_(1).m_82490_(Services.PLATFORM.getEntityInteractionRange(player)));
        // Every pickable hitbox takes part in the raycast; if the nearest hit is not an interact
        // box the result is null, even when an interact box lies behind it.
        return AzHitboxes.raycast(target, eye, end, AzHitbox::isPickable)
                .filter(hit -> hit.hitbox().role() == AzHitboxRole.INTERACT)
                .orElse(null);
    }

    /**
     * Dispatches {@link AzHitboxHolder#onHitboxInteract} for the interacted
     * hitbox. Returns {@link InteractionResult#PASS} for non-holders,
     * spectators, or when no interact hitbox was hit.
     */
    public static InteractionResult interact(Player player, Entity target, InteractionHand hand) {
        // Spectators get PASS before any claim is taken, so their pending interaction claim stays
        // stored.
        if (!(target instanceof AzHitboxHolder holder) || player.m_5833_()) {
            return InteractionResult.PASS;
        }
        // The server uses the validated interaction claim; the client raycasts the player's look.
        AzHitboxHit hit = player instanceof ServerPlayer serverPlayer
                ? AzHitboxDamageTracker.takeInteract(serverPlayer, target)
                : findLookedAt(player, target);
        if (hit == null) {
            return InteractionResult.PASS;
        }
        return holder.onHitboxInteract(hit, player, hand);
    }
}
