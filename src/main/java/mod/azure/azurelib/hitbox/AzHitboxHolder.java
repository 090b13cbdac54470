package mod.azure.azurelib.hitbox;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

/**
 * The opt-in capability for hitbox geometry: implementers supply their
 * {@link AzHitboxSet} and may react to hits and interactions on individual
 * hitboxes.
 */
public interface AzHitboxHolder {

    /** The hitboxes this holder participates in collision and interaction with. */
    AzHitboxSet getHitboxSet();

    /**
     * Called when damage resolves to a hitbox. The default multiplies by the
     * hitbox's configured damage multiplier.
     *
     * @return the amount the hurt should proceed with
     */
    default float onHitboxHit(AzHitboxHit hit, DamageSource source, float amount) {
        // The multiplier scales the amount as is: 0 cancels the damage, and values above 1
        // increase it.
        return amount * hit.hitbox().damageMultiplier();
    }

    /** Notification for damage dealt to a hitbox; does nothing by default. */
    default void onHitboxDamaged(AzHitboxHit hit, DamageSource source, float amount) {}

    /**
     * Called when a player interacts with an {@link AzHitboxRole#INTERACT}
     * hitbox. Returns {@link InteractionResult#PASS} by default.
     */
    default InteractionResult onHitboxInteract(AzHitboxHit hit, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** Whether {@code hitbox} is enabled; enabled by default. */
    default boolean isHitboxEnabled(AzHitbox hitbox) {
        // Checked both when a claim is validated and when it is resolved, so disabling a hitbox
        // between the two voids the claim.
        return true;
    }
}
