package mod.azure.azurelib.hitbox;

import java.util.Arrays;
import java.util.UUID;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Runtime state of one entity's hitbox set.
 *
 * <p>A state belongs to exactly one {@link AzHitboxSet}; when the entity's set changes, a new state is allocated.</p>
 *
 * <h2>Pose storage</h2>
 *
 * <p>Each box's pose is {@value #FLOATS_PER_BOX} floats — center (3), half extents (3), quaternion (4) — relative to the entity
 * and captured against {@link #referenceYaw()}; the difference to the current body yaw is applied when world boxes are
 * produced.</p>
 *
 * <h2>Caching</h2>
 *
 * <p>{@link #worldBoxes(Entity)} caches per (entity position, body yaw, pose version, enabled mask); while none of these change it
 * returns the same array with no allocation.</p>
 */
public final class AzHitboxState {

    /** {@code cx, cy, cz, half x, half y, half z, qx, qy, qz, qw}. */
    static final int FLOATS_PER_BOX = 10;

    private final AzHitboxSet set;
    private final int count;
    /** Local poses, {@link #FLOATS_PER_BOX} per box. */
    private final float[] pose;
    /** Whether each hitbox currently has a pose. */
    private final boolean[] active;
    /** Entity body yaw the pose was captured against. */
    private float referenceYaw;
    /** Game time of the last commit; {@link Long#MIN_VALUE} until the first one. */
    private long poseTime = Long.MIN_VALUE;
    /** Bumps on every pose update — the world-box cache key. */
    private int version;

    // ==== World-box cache ======================================================================================================

    private final AzOrientedBox[] worldCache;
    /**
     * The cache starts at -1 and version starts at 0, so the first call always misses, even with
     * the entity at the origin and a yaw of 0.
     */
    private int cacheVersion = -1;
    private double cacheX;
    private double cacheY;
    private double cacheZ;
    private float cacheYaw;
    @Nullable
    private AABB cacheBounds;

    // ==== Fit-box cache ========================================================================================================

    @Nullable
    UUID fitModel;
    @Nullable
    float[][] fitCache;

    // ==== Server-sync bookkeeping =============================================================================================

    /** Game time this client last sent a report. */
    long lastReportTime = Long.MIN_VALUE;
    /** Game time of the last render capture. */
    long lastRenderCaptureTime = Long.MIN_VALUE;
    /** Server: the player currently allowed to report; null until one reports. */
    @Nullable
    UUID reporter;
    /** Server: the reporter's distance when it was accepted — new reporters must beat it by the takeover margin. */
    double reporterDistanceSqr;
    /** Server: the reporter's last acceptance time. */
    long reporterTime = Long.MIN_VALUE;

    // ==== Last-hit memory ======================================================================================================

    @Nullable
    AzHitboxHit lastHit;
    long lastHitTime = Long.MIN_VALUE;

    /** Hit and damage source waiting to be paired with each other. */
    @Nullable
    AzHitboxHit pendingHit;
    @Nullable
    DamageSource pendingSource;

    /** Enabled mask the world-box cache was built with; toggling a hitbox invalidates the cache. */
    private long cacheEnabledMask;

    /**
     * The arrays are sized once from set.size(). A state can never grow, which is why a changed
     * set needs a new state.
     */
    AzHitboxState(AzHitboxSet set) {
        this.set = set;
        count = set.size();
        pose = new float[count * FLOATS_PER_BOX];
        active = new boolean[count];
        worldCache = new AzOrientedBox[count];
    }

    /** The set this state was allocated for; a differing set identity means the state must be rebuilt. */
    public AzHitboxSet set() {
        return set;
    }

    public int size() {
        return count;
    }

    public boolean isActive(int index) {
        return active[index];
    }

    /** Body yaw of the last capture. */
    public float referenceYaw() {
        return referenceYaw;
    }

    public long poseTime() {
        return poseTime;
    }

    /**
     * True when a pose was captured within {@link AzHitboxSet#poseTimeoutTicks()} of {@code gameTime} and at least one box is
     * active.
     */
    public boolean isLive(long gameTime) {
        // Long.MIN_VALUE marks that nothing has ever been captured. It is tested first because
        // gameTime - MIN_VALUE would overflow.
        if (poseTime == Long.MIN_VALUE || gameTime - poseTime > set.poseTimeoutTicks()) {
            return false;
        }
        for (var a : active) {
            if (a) return true;
        }
        return false;
    }

    // ==== Mutation =============================================================================================================

    void setBox(
        int index, float cx, float cy, float cz,
        float hx, float hy, float hz,
        float qx, float qy, float qz, float qw
    ) {
        // No bounds check is done here. The index must be below count, otherwise the pose write or
        // the active write throws.
        var o = index * FLOATS_PER_BOX;
        pose[o] = cx;
        pose[o + 1] = cy;
        pose[o + 2] = cz;
        pose[o + 3] = hx;
        pose[o + 4] = hy;
        pose[o + 5] = hz;
        pose[o + 6] = qx;
        pose[o + 7] = qy;
        pose[o + 8] = qz;
        pose[o + 9] = qw;
        active[index] = true;
    }

    void setInactive(int index) {
        active[index] = false;
    }

    /** Records the capture time and yaw, bumps the pose version and rebuilds the world boxes. */
    void commit(Entity entity, long gameTime, float referenceYaw) {
        poseTime = gameTime;
        this.referenceYaw = referenceYaw;
        // Bumping the version invalidates the cache even if the position and yaw are unchanged, so
        // the new poses are picked up.
        version++;
        // The cache is rebuilt here so that later readers in the same tick get the array with no
        // rebuild.
        worldBoxes(entity); // warm the cache at capture time
    }

    /** Clears all poses. */
    void invalidate() {
        Arrays.fill(active, false);
        poseTime = Long.MIN_VALUE;
        // The version changes here too, so a later worldBoxes call rebuilds and returns null
        // entries instead of the old boxes.
        version++;
    }

    // ==== Read access ==========================================================================================================

    /** One raw component of a box's local pose. */
    float localData(int index, int component) {
        return pose[index * FLOATS_PER_BOX + component];
    }

    // ==== World boxes ==========================================================================================================

    /**
     * World-space boxes for {@code entity}, in set order; inactive and disabled entries are {@code null}.
     *
     * <p>Cached — do not mutate the result. The entity must be the instance this state is attached to.</p>
     */
    public AzOrientedBox[] worldBoxes(Entity entity) {
        var x = entity.m_20185_();
        var y = entity.m_20186_();
        var z = entity.m_20189_();
        var yaw = AzHitboxes.bodyYaw(entity);
        var mask = enabledMask(entity);
        // Exact float and double equality is intended here, because any movement at all, however
        // small, has to rebuild the array.
        if (cacheVersion == version && cacheEnabledMask == mask
            && cacheX == x && cacheY == y && cacheZ == z && cacheYaw == yaw) {
            return worldCache;
        }

        // Rotate the captured poses by the yaw change since capture.
        var theta = Math.toRadians(referenceYaw - yaw);
        var cos = Math.cos(theta);
        var sin = Math.sin(theta);
        var halfCos = Math.cos(theta * 0.5);
        var halfSin = Math.sin(theta * 0.5);
        AABB bounds = null;

        for (var i = 0; i < count; i++) {
            // The mask holds 64 bits, and Java shifts a long by i mod 64, so hitbox 64 reuses bit
            // 0 and sets over 64 boxes share enable bits.
            if (!active[i] || (mask & (1L << i)) == 0) {
                worldCache[i] = null;
                continue;
            }
            var o = i * FLOATS_PER_BOX;
            var lx = pose[o];
            var ly = pose[o + 1];
            var lz = pose[o + 2];

            var qx = pose[o + 6];
            var qy = pose[o + 7];
            var qz = pose[o + 8];
            var qw = pose[o + 9];

            // Rotation by the relative yaw about Y: position rotates; orientation takes the yaw quaternion on the left.
            var wx = cos * lx + sin * lz;
            var wz = -sin * lx + cos * lz;
            // This is the yaw quaternion (0, sin θ/2, 0, cos θ/2) times q. Example: θ = 90° gives
            // halfCos = halfSin ≈ 0.707, so the identity q = (0,0,0,1) becomes (0, 0.707, 0,
            // 0.707).
            var rx = halfCos * qx + halfSin * qz;
            var ry = halfCos * qy + halfSin * qw;
            var rz = halfCos * qz - halfSin * qx;
            var rw = halfCos * qw - halfSin * qy;

            var box = AzOrientedBox.of(
                x + wx, y + ly, z + wz,
                pose[o + 3], pose[o + 4], pose[o + 5],
                rx, ry, rz, rw
            );
            worldCache[i] = box;
            // The union is built in the same pass as the boxes, so cacheBounds always matches
            // worldCache.
            bounds = bounds == null ? box.bounds() : bounds.m_82367_(box.bounds());
        }

        cacheVersion = version;
        cacheEnabledMask = mask;
        cacheX = x;
        cacheY = y;
        cacheZ = z;
        cacheYaw = yaw;
        cacheBounds = bounds;
        // Only a non-empty union is recorded, because with no boxes there is no overhang to
        // measure.
        if (bounds != null) AzHitboxes.noteOverhang(entity.m_20191_(), bounds);
        return worldCache;
    }

    /** Union world bounds of the active, enabled boxes, or null when there are none. */
    @Nullable
    public AABB worldBounds(Entity entity) {
        worldBoxes(entity); // warms the cache and computes the bounds in the same pass
        return cacheBounds;
    }

    /**
     * Bit {@code i} set = hitbox {@code i} enabled by the holder; all bits set when the entity is no holder.
     */
    long enabledMask(Entity entity) {
        // -1L has every bit set, so entities that are not holders keep every box enabled.
        if (!(entity instanceof AzHitboxHolder holder)) return -1L;
        long mask = 0;
        for (var i = 0; i < count; i++) {
            if (holder.isHitboxEnabled(set.get(i))) mask |= 1L << i;
        }
        return mask;
    }

    // ==== Filter-aware presence ================================================================================================

    /** True when hitbox {@code index} is enabled for {@code entity} (always when the entity is no holder). */
    public boolean isEnabled(Entity entity, int index) {
        // This is the same rule as enabledMask, applied per index and without building the mask.
        return !(entity instanceof AzHitboxHolder holder) || holder.isHitboxEnabled(set.get(index));
    }

    boolean hasEnabledActive(Entity entity) {
        var mask = enabledMask(entity);
        for (var i = 0; i < count; i++) {
            if (active[i] && (mask & (1L << i)) != 0) return true;
        }
        return false;
    }
}
