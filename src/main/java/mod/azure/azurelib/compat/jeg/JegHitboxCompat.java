package mod.azure.azurelib.compat.jeg;

import java.util.Optional;

import mod.azure.azurelib.hitbox.AzHitbox;
import mod.azure.azurelib.hitbox.AzHitboxDamageTracker;
import mod.azure.azurelib.hitbox.AzHitboxHit;
import mod.azure.azurelib.hitbox.AzHitboxHolder;
import mod.azure.azurelib.hitbox.AzHitboxes;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * JEG compatibility for bone-aware entity hitboxes.
 *
 * <p>A projectile path is resolved against the entity's projectile-blocking bone hitboxes. A vanilla entity-box hit
 * is returned instead only when it is nearer than the bone result.</p>
 */
public final class JegHitboxCompat {

    private JegHitboxCompat() {}

    /** A collision position plus the bone hitbox it belongs to, or {@code null} for a vanilla box hit. */
    public record Hit(Vec3 location, @Nullable AzHitboxHit hitbox) {}

    /**
     * Returns one collision position: the first bone hitbox on the path, or a vanilla entity-box hit that is nearer.
     *
     * @param target entity currently being tested for this projectile path
     * @param from start of the projectile path
     * @param to end of the projectile path
     */
    public static @NotNull Optional<Hit> resolve(Entity target, Vec3 from, Vec3 to) {
        // Only entities exposing a hitbox set take part; all others return empty and are left to
        // default handling.
        if (!(target instanceof AzHitboxHolder holder)) return Optional.empty();
        // Without a live pose, bone positions are unknown, so no hit is reported at all.
        if (!AzHitboxes.hasLivePose(target)) return Optional.empty();
        Optional<AzHitboxHit> boneHit = AzHitboxes.raycast(target, from, to, AzHitbox::blocksProjectiles);
        // The vanilla box is only considered when the hitbox set keeps it; otherwise only bone
        // hits count.
        Optional<Vec3> vanillaHit = holder.getHitboxSet().keepEntityBox()
                ? target.m_20191_().m_82371_(from, to) : Optional.empty();
        if (boneHit.isPresent()) {
            AzHitboxHit result = boneHit.get();
            // Squared distances are compared, which preserves order without a square root.
            if (vanillaHit.isPresent() && from.m_82557_(vanillaHit.get()) < from.m_82557_(result.location())) {
                // A nearer vanilla box hit wins and carries no bone hitbox.
                return Optional.of(new Hit(vanillaHit.get(), null));
            }
            return Optional.of(new Hit(result.location(), result));
        }
        // With no bone hit, a vanilla hit (if any) is returned without a hitbox.
        return vanillaHit.map(hit -> new Hit(hit, null));
    }

    /** Widens JEG's entity query enough to find an entity whose bones reach beyond its bounding box. */
    public static AABB expandSearch(AABB original) {
        // Grows the box on every side by the largest overhang, so a bone sticking out that far is
        // still inside the query.
        return original.m_82400_(AzHitboxes.maxOverhang());
    }

    /**
     * Records the projectile hit only when the actual contact is the resolved bone hit.
     */
    public static void recordDamage(Entity projectile, Entity target, Vec3 from, Vec3 to, Vec3 actualHit) {
        Optional<Hit> resolved = resolve(target, from, to);
        // The extra null check tolerates an empty result from resolve as well.
        if (resolved == null || resolved.isEmpty()) return;
        AzHitboxHit hit = resolved.get().hitbox();
        // The actual contact must lie within 0.01 blocks of the bone hit (squared 1.0e-4);
        // vanilla-box hits carry no hitbox and are never recorded.
        if (hit == null || hit.location().m_82557_(actualHit) > 1.0e-4) return;
        // Only the server side records the hit.
        if (target.m_9236_().m_5776_()) return;
        AzHitboxDamageTracker.recordProjectileHit(projectile, hit);
    }
}
