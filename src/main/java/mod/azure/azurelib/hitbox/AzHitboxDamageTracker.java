package mod.azure.azurelib.hitbox;

import java.util.Map;
import java.util.WeakHashMap;

import mod.azure.azurelib.platform.Services;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Attributes incoming damage to the hitbox it landed on. A damage source
 * carries no geometry, so the hitbox is remembered as a claim when the hit is
 * graded and consumed when the damage arrives:
 *
 * <ol>
 * <li><b>Projectile</b> — {@link #recordProjectileHit} stores the hit per
 * projectile entity.
 * <li><b>Melee</b> — {@link #claimMelee} stores a validated claim per
 * attacking player.
 * <li><b>Interaction</b> — {@link #claimInteract} stores a validated claim per
 * player, consumed by {@link #takeInteract}.
 * </ol>
 *
 * A claim only resolves for the entity it targets and within
 * {@value #TTL_TICKS} tick of being made.
 */
public final class AzHitboxDamageTracker {

    private AzHitboxDamageTracker() {
        throw new UnsupportedOperationException();
    }

    /** Extra reach, in blocks, allowed on top of the player's interaction range when validating a claim. */
    private static final double CLAIM_TOLERANCE = 1.5;

    /** How many ticks a claim survives between grading and the damage it explains. */
    private static final long TTL_TICKS = 1;

    /** A remembered hitbox hit: target entity id, hitbox index, hit location and game time. */
    private record Claim(int targetId, int index, Vec3 location, long time) {}

    /**
     * Weak keys let claims of removed players and projectiles be collected without explicit
     * cleanup.
     */
    private static final Map<ServerPlayer, Claim> MELEE_CLAIMS = new WeakHashMap<>();
    private static final Map<ServerPlayer, Claim> INTERACT_CLAIMS = new WeakHashMap<>();
    private static final Map<Entity, Claim> PROJECTILE_CLAIMS = new WeakHashMap<>();

    /**
     * Claims combat hitbox {@code index} of {@code target} for the player's
     * next melee damage, if the claim validates.
     */
    public static void claimMelee(ServerPlayer player, Entity target, int index) {
        Claim claim = validateClaim(player, target, index, AzHitboxRole.COMBAT);
        if (claim != null) {
            MELEE_CLAIMS.put(player, claim);
        }
    }

    /**
     * Claims interact hitbox {@code index} of {@code target} for the player's
     * next interaction, if the claim validates; read back by
     * {@link AzHitboxInteractions#interact}.
     */
    public static void claimInteract(ServerPlayer player, Entity target, int index) {
        Claim claim = validateClaim(player, target, index, AzHitboxRole.INTERACT);
        if (claim != null) {
            INTERACT_CLAIMS.put(player, claim);
        }
    }

    @Nullable
    private static Claim validateClaim(ServerPlayer player, Entity target, int index, AzHitboxRole role) {
        AzHitboxState state = AzHitboxes.getOrCreateState(target);
        // The index and the role are checked against the server's set, so a claim for an index out
        // of range or of the wrong role is ignored.
        if (state == null || index < 0 || index >= state.size()
                || state.set().get(index).role() != role || !state.isEnabled(target, index)) {
            return null;
        }
        Vec3 eye = player.m_146892_();
        // Reach is compared squared below; with range 3 the limit is 4.5 blocks, or 20.25 squared.
        double reach = Services.PLATFORM.getEntityInteractionRange(player) + CLAIM_TOLERANCE;
        long now = target.m_9236_().m_46467_();
        Vec3 location;
        if (state.isLive(now)) {
            AzOrientedBox box = state.worldBoxes(target)[index];
            if (box == null || box.distanceToSqr(eye) > reach * reach) {
                return null;
            }
            // The ray is one block longer than the reach, so a box just inside the reach can still
            // be crossed by it.
            Vec3 end = eye.m_82549_(player.m_20252_(1).m_82490_(reach + 1.0));
            double t = box.clipFraction(eye, end, true);
            // If the look ray misses the box, the nearest point of the box to the eye is used as
            // the hit location.
            location = t >= 0 ? eye.m_82549_(end.m_82546_(eye).m_82490_(t)) : box.closestPoint(eye);
        } else {
            // No live pose: check against the entity box widened by the set's max reach.
            double maxReach = state.set().resolveMaxReach(target);
            AzOrientedBox area = AzOrientedBox.of(target.m_20191_().m_82400_(maxReach));
            if (area.distanceToSqr(eye) > reach * reach) {
                return null;
            }
            // Without a live pose the only location that can be recorded is the entity box center.
            location = target.m_20191_().m_82399_();
        }
        return new Claim(target.m_19879_(), index, location, now);
    }

    /**
     * Called from {@link AzHitboxCollision#finishProjectileQuery} when a
     * projectile hit a hitbox.
     */
    public static void recordProjectileHit(Entity projectile, AzHitboxHit hit) {
        PROJECTILE_CLAIMS.put(
                projectile,
                new Claim(
                        hit.entity().m_19879_(),
                        hit.index(),
                        hit.location(),
                        projectile.m_9236_().m_46467_()));
    }

    /**
     * Resolves the hitbox {@code source} struck on a hitbox holder, stores it
     * on the target's state and returns the amount from
     * {@link AzHitboxHolder#onHitboxHit}. Without a resolved hitbox the
     * amount is returned unchanged.
     */
    public static float applyHurt(LivingEntity target, DamageSource source, float amount) {
        if (target instanceof AzHitboxHolder holder) {
            AzHitboxHit hit = resolveDamage(target, source);
            if (hit == null) {
                return amount;
            }
            AzHitboxState state = AzHitboxes.getState(target);
            if (state != null) {
                // lastHit is kept for later reads; pendingHit is consumed by takeAccepted.
                state.lastHit = hit;
                state.lastHitTime = target.m_9236_().m_46467_();
                // Remembered until taken for this exact source by takeAccepted.
                state.pendingHit = hit;
                // Compared by reference in takeAccepted, so only the same DamageSource instance
                // can take this hit.
                state.pendingSource = source;
            }
            return holder.onHitboxHit(hit, source, amount);
        }
        return amount;
    }

    /**
     * Takes the pending hit stored by {@link #applyHurt} for {@code source};
     * returns {@code null} when there is none or the target is invulnerable
     * to the source.
     */
    @Nullable
    public static AzHitboxHit takeAccepted(LivingEntity target, DamageSource source) {
        AzHitboxState state = AzHitboxes.getState(target);
        if (state == null || state.pendingHit == null || state.pendingSource != source) {
            return null;
        }
        AzHitboxHit hit = state.pendingHit;
        state.pendingHit = null;
        state.pendingSource = null;
        // The pending hit is cleared even when the target is invulnerable, so it cannot be taken
        // later.
        return target.m_6673_(source) ? null : hit;
    }

    /** Resolves and consumes a pending interaction claim. */
    @Nullable
    public static AzHitboxHit takeInteract(ServerPlayer player, Entity target) {
        Claim claim = take(INTERACT_CLAIMS, player, target, target.m_9236_().m_46467_());
        return claim == null ? null : toHit(target, claim);
    }

    /**
     * Resolves a damage source to the hitbox it struck, or {@code null} when
     * no claim matches: a melee claim for a player attacker first, then a
     * projectile claim for the direct entity.
     */
    @Nullable
    private static AzHitboxHit resolveDamage(Entity target, DamageSource source) {
        Entity direct = source.m_7640_();
        if (direct == null) {
            return null;
        }
        long now = target.m_9236_().m_46467_();
        Claim claim = null;
        // Melee counts only when the player is both the direct and the causing entity, which
        // leaves out thrown items.
        if (direct instanceof ServerPlayer player && source.m_7639_() == player) {
            claim = take(MELEE_CLAIMS, player, target, now);
        }
        if (claim == null) {
            claim = take(PROJECTILE_CLAIMS, direct, target, now);
        }
        return claim == null ? null : toHit(target, claim);
    }

    /**
     * Rebuilds a full {@link AzHitboxHit} from a claim: the live box when the
     * pose is live, otherwise a zero-size box at the claimed location.
     */
    @Nullable
    private static AzHitboxHit toHit(Entity target, Claim claim) {
        AzHitboxState state = AzHitboxes.getState(target);
        // Re-checked at resolve time: the set or the enabled state may have changed after the
        // claim was made.
        if (state == null || claim.index >= state.size()
                || !state.isEnabled(target, claim.index)) {
            return null;
        }
        long now = target.m_9236_().m_46467_();
        AzOrientedBox box = state.isLive(now) ? state.worldBoxes(target)[claim.index] : null;
        if (box == null) {
            // Zero half-extents and an identity rotation quaternion (w = 1) make a point box at
            // the claimed location.
            box = AzOrientedBox.of(claim.location.f_82479_, claim.location.f_82480_, claim.location.f_82481_, 0.0, 0.0,
                    0.0, 0.0, 0.0, 0.0, 1.0);
        }
        return new AzHitboxHit(target, state.set().get(claim.index), claim.index, box, claim.location);
    }

    /**
     * Removes and returns a claim when it targets {@code target} and is
     * still within {@link #TTL_TICKS}.
     */
    @Nullable
    private static <K> Claim take(Map<K, Claim> claims, K key, Entity target, long now) {
        Claim claim = claims.get(key);
        // A claim for another target is left in place, so damage to a bystander does not use it
        // up.
        if (claim == null || claim.targetId != target.m_19879_()) {
            return null;
        }
        // A matching claim is removed even when expired, so a stale claim never resolves later.
        claims.remove(key);
        return now - claim.time <= TTL_TICKS ? claim : null;
    }
}
