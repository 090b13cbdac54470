package mod.azure.azurelib.hitbox;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Static facade into an entity's hitbox state, plus world-space queries.
 *
 * <h2>Fallback policy</h2>
 *
 * <p>The queries require a <em>live</em> pose — they return null, empty results or the given original box rather than
 * substitute geometry:</p>
 *
 * <ul>
 *     <li>Entity without a {@link AzHitboxHolder} (or with an empty set): no state, so queries find nothing.</li>
 *     <li>State exists but its last capture is older than {@link AzHitboxSet#poseTimeoutTicks()}, or no enabled box is active:
 *     queries find nothing.</li>
 *     <li>State was built for a set other than the entity's current one: queries find nothing.</li>
 * </ul>
 */
public final class AzHitboxes {

    /** Upper bound for the recorded overhang. */
    private static final double MAX_OVERHANG = 32.0;

    /** Largest distance any hitbox bounds have been seen extending past their entity's bounding box. */
    private static volatile double maxOverhang;

    private AzHitboxes() {
        throw new UnsupportedOperationException();
    }

    // ==== State access =========================================================================================================

    /**
     * Returns the entity's hitbox state if one exists.
     *
     * <p>Returns null when the entity has no {@link AzHitboxHolder} or no state has been allocated yet. The state may be stale;
     * use {@link #getLiveState} or {@link #hasLivePose} to check.</p>
     */
    @Nullable
    public static AzHitboxState getState(Entity entity) {
        if (!(entity instanceof AzHitboxHolder)) return null;
        return ((AzHitboxStateAccessor)entity).azurelib$getHitboxState();
    }

    /**
     * Returns the entity's hitbox state, allocating a new one if the holder declares a non-empty set and there is no state for
     * that set yet. Returns null when the entity is no holder or its set is missing or empty.
     */
    @Nullable
    public static AzHitboxState getOrCreateState(Entity entity) {
        if (!(entity instanceof AzHitboxHolder holder)) return null;
        var set = holder.getHitboxSet();
        if (set == null || set.isEmpty()) return null;
        var accessor = (AzHitboxStateAccessor)entity;
        var state = accessor.azurelib$getHitboxState();
        // The set is compared by identity. Any new set object, even an equal one, replaces the
        // state and discards its poses and reporter.
        if (state == null || state.set() != set) {
            state = new AzHitboxState(set);
            accessor.azurelib$setHitboxState(state);
        }
        return state;
    }

    /**
     * Returns the state only if its pose is inside the {@link AzHitboxSet#poseTimeoutTicks() timeout window} and it has an
     * enabled active box — the gate every query below builds on. Also requires the state's set to still be the entity's
     * current set.
     */
    @Nullable
    public static AzHitboxState getLiveState(Entity entity) {
        var state = getState(entity);
        if (state == null) return null;
        // The cast is safe because getState returns null for entities that are not holders. A
        // state kept from a previous set is refused here, even while its pose is live.
        if (state.set() != ((AzHitboxHolder)entity).getHitboxSet()) return null;
        // A state with active boxes that are all disabled is treated as not live, so queries fall
        // back just as they do for a timed-out pose.
        return state.isLive(entity.m_9236_().m_46467_()) && state.hasEnabledActive(entity) ? state : null;
    }

    /** True when the entity currently has a live pose for its own hitbox set. */
    public static boolean hasLivePose(Entity entity) {
        return getLiveState(entity) != null;
    }

    // ==== World boxes ==========================================================================================================

    /** World-space box of one hitbox, or null when the entity has no live pose or the hitbox is unknown, inactive or disabled. */
    @Nullable
    public static AzOrientedBox getWorldBox(Entity entity, String name) {
        var state = getLiveState(entity);
        if (state == null) return null;
        var index = state.set().indexOf(name);
        return index < 0 ? null : state.worldBoxes(entity)[index];
    }

    /** All active, enabled hitboxes of {@code entity} as world boxes (empty when no live pose). */
    public static List<AzHitboxHit> getActiveHitboxes(Entity entity) {
        return getActiveHitboxes(entity, hitbox -> true);
    }

    /** Active hitboxes of {@code entity} matching {@code filter}, as world boxes. */
    public static List<AzHitboxHit> getActiveHitboxes(Entity entity, Predicate<AzHitbox> filter) {
        var state = getLiveState(entity);
        if (state == null) return List.of();
        var boxes = state.worldBoxes(entity);
        var hits = new ArrayList<AzHitboxHit>(boxes.length);
        for (var i = 0; i < boxes.length; i++) {
            if (boxes[i] == null || !filter.test(state.set().get(i))) continue;
            // No probe here, so the location is the box center.
            hits.add(new AzHitboxHit(entity, state.set().get(i), i, boxes[i], boxes[i].center()));
        }
        return hits;
    }

    // ==== Raycasting ===========================================================================================================

    /** Nearest hitbox hit of {@code entity} along {@code from → to}, or empty on miss / no live pose. */
    public static Optional<AzHitboxHit> raycast(Entity entity, Vec3 from, Vec3 to) {
        return raycast(entity, from, to, hitbox -> true);
    }

    /** Nearest hitbox matching {@code filter} along {@code from → to}. */
    public static Optional<AzHitboxHit> raycast(Entity entity, Vec3 from, Vec3 to, Predicate<AzHitbox> filter) {
        return raycast(entity, from, to, 0, true, filter);
    }

    /**
     * Shared raycast core.
     *
     * @param inflate      grow every box by this margin first (0 for exact geometry)
     * @param hitIfInside  whether segments starting inside a box report a hit
     */
    static Optional<AzHitboxHit> raycast(
        Entity entity, Vec3 from, Vec3 to,
        double inflate, boolean hitIfInside, Predicate<AzHitbox> filter
    ) {
        var state = getLiveState(entity);
        if (state == null) return Optional.empty();
        var boxes = state.worldBoxes(entity);
        double best = Double.MAX_VALUE;
        var bestIndex = -1;
        AzOrientedBox bestBox = null;
        for (var i = 0; i < boxes.length; i++) {
            if (boxes[i] == null || !filter.test(state.set().get(i))) continue;
            // The returned box is the inflated one, so with a non-zero inflate the hit box is
            // larger than the cached box.
            var box = boxes[i].inflate(inflate);
            var t = box.clipFraction(from, to, hitIfInside);
            // A negative t means a miss, so only non-negative fractions compete and the smallest
            // one wins.
            if (t >= 0 && t < best) {
                best = t;
                bestIndex = i;
                bestBox = box;
            }
        }
        if (bestIndex < 0) return Optional.empty();
        // The point along the segment at the nearest hit fraction.
        var location = from.m_82549_(to.m_82546_(from).m_82490_(best));
        return Optional.of(
            new AzHitboxHit(entity, state.set().get(bestIndex), bestIndex, bestBox, location)
        );
    }

    // ==== Overlap ==============================================================================================================

    /** Active hitboxes of {@code entity} intersecting {@code area}. */
    public static List<AzHitboxHit> getIntersecting(Entity entity, AABB area) {
        return getIntersecting(entity, area, hitbox -> true);
    }

    /**
     * Active hitboxes of {@code entity} matching {@code filter} whose oriented box intersects the axis-aligned {@code area}.
     */
    public static List<AzHitboxHit> getIntersecting(Entity entity, AABB area, Predicate<AzHitbox> filter) {
        var state = getLiveState(entity);
        if (state == null) return List.of();
        var bounds = state.worldBounds(entity);
        // The union bounds reject early, before the per-box oriented-box tests and the allocation
        // of areaBox.
        if (bounds == null || !bounds.m_82381_(area)) return List.of();
        var boxes = state.worldBoxes(entity);
        var areaBox = AzOrientedBox.of(area);
        var hits = new ArrayList<AzHitboxHit>();
        for (var i = 0; i < boxes.length; i++) {
            if (boxes[i] == null || !filter.test(state.set().get(i))) continue;
            if (boxes[i].intersects(areaBox)) {
                // The box center stands in as the contact point.
                hits.add(new AzHitboxHit(entity, state.set().get(i), i, boxes[i], boxes[i].center()));
            }
        }
        return hits;
    }

    // ==== Bounding box hooks ===================================================================================================

    /**
     * Union AABB for render culling: {@code original} unioned with the hitbox bounds, or {@code original} when there is no
     * live pose.
     */
    public static AABB getCullingBox(Entity entity, AABB original) {
        var state = getLiveState(entity);
        if (state == null) return original;
        var bounds = state.worldBounds(entity);
        return bounds == null ? original : original.m_82367_(bounds);
    }

    /**
     * {@code original} unioned with the bounds of all <b>pickable</b> hitboxes, or {@code original} when there is no live pose.
     */
    public static AABB getInteractionBox(Entity entity, AABB original) {
        var state = getLiveState(entity);
        if (state == null) return original;
        var boxes = state.worldBoxes(entity);
        var result = original;
        for (var i = 0; i < boxes.length; i++) {
            // Only pickable roles widen the interaction box, so non-pickable boxes still count
            // toward culling but not toward picking.
            if (boxes[i] != null && state.set().get(i).role().isPickable()) {
                result = result.m_82367_(boxes[i].bounds());
            }
        }
        return result;
    }

    /** Whether any enabled active box of {@code state} matches {@code filter} for {@code entity}. */
    static boolean hasActive(Entity entity, AzHitboxState state, Predicate<AzHitbox> filter) {
        for (var i = 0; i < state.size(); i++) {
            // This checks enabled state per box through isEnabled instead of a mask. It does not
            // check liveness, so the caller must.
            if (state.isActive(i) && state.isEnabled(entity, i) && filter.test(state.set().get(i))) {
                return true;
            }
        }
        return false;
    }

    // ==== Last-hit memory ======================================================================================================

    /**
     * The hitbox that most recently damaged {@code entity}, or null when none was recorded this game tick.
     */
    @Nullable
    public static AzHitboxHit getLastHit(Entity entity) {
        var state = getState(entity);
        if (state == null || state.lastHit == null) return null;
        // The memory is only reported within the game tick it was written in.
        return entity.m_9236_().m_46467_() - state.lastHitTime <= 0 ? state.lastHit : null;
    }

    // ==== Shared ===============================================================================================================

    /**
     * Yaw used to lift local poses into world space: body yaw for {@link LivingEntity}s, the plain yaw for everything else.
     */
    public static float bodyYaw(Entity entity) {
        return entity instanceof LivingEntity living ? living.f_20883_ : entity.m_146908_();
    }

    public static double maxOverhang() {
        return maxOverhang;
    }

    static void noteOverhang(AABB entityBox, AABB hitboxBounds) {
        var overhang = Math.max(
            Math.max(entityBox.f_82288_ - hitboxBounds.f_82288_, hitboxBounds.f_82291_ - entityBox.f_82291_),
            Math.max(Math.max(entityBox.f_82289_ - hitboxBounds.f_82289_, hitboxBounds.f_82292_ - entityBox.f_82292_),
                Math.max(entityBox.f_82290_ - hitboxBounds.f_82290_, hitboxBounds.f_82293_ - entityBox.f_82293_))
        );
        // The value only ever grows and is capped at 32. This check-then-write on a volatile field
        // is not atomic, so concurrent callers can lose a larger value.
        if (overhang > maxOverhang) maxOverhang = Math.min(MAX_OVERHANG, overhang);
    }
}
