package mod.azure.azurelib.hitbox;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * An immutable oriented box in world space: a center, three half extents and a rotation. The half extents are measured
 * along the rotated axes {@link #axisX()}, {@link #axisY()} and {@link #axisZ()}.
 */
public final class AzOrientedBox {

    /** Cross products shorter than this (squared) come from near-parallel axes and cannot separate anything. */
    private static final double EPSILON = 1e-12;

    private final double cx;
    private final double cy;
    private final double cz;
    /** Half extents along {@link #axes}, in order. */
    private final double[] half;
    /** The rotated unit axes X, Y, Z. */
    private final Vec3[] axes;

    private AzOrientedBox(double cx, double cy, double cz, double[] half, Vec3[] axes) {
        this.cx = cx;
        this.cy = cy;
        this.cz = cz;
        this.half = half;
        this.axes = axes;
    }

    /**
     * A box centered at {@code (cx, cy, cz)} with half extents {@code (hx, hy, hz)}, rotated by the quaternion
     * {@code (qx, qy, qz, qw)}. The quaternion is normalized; a zero quaternion means no rotation.
     */
    public static AzOrientedBox of(
        double cx, double cy, double cz,
        double hx, double hy, double hz,
        double qx, double qy, double qz, double qw
    ) {
        // A zero-length quaternion becomes the identity. Normalizing makes scaled quaternions
        // equivalent, so (0, 0, 0, 2) rotates like (0, 0, 0, 1).
        var length = Math.sqrt(qx * qx + qy * qy + qz * qz + qw * qw);
        if (length == 0) {
            qw = 1;
        } else {
            qx /= length;
            qy /= length;
            qz /= length;
            qw /= length;
        }
        // The columns of the quaternion's rotation matrix.
        var axes = new Vec3[] {
            new Vec3(1 - 2 * (qy * qy + qz * qz), 2 * (qx * qy + qw * qz), 2 * (qx * qz - qw * qy)),
            new Vec3(2 * (qx * qy - qw * qz), 1 - 2 * (qx * qx + qz * qz), 2 * (qy * qz + qw * qx)),
            new Vec3(2 * (qx * qz + qw * qy), 2 * (qy * qz - qw * qx), 1 - 2 * (qx * qx + qy * qy))
        };
        // Because the quaternion is unit length, the three axes are orthonormal. contains,
        // closestPoint and the slab test rely on this.
        return new AzOrientedBox(cx, cy, cz, new double[] { hx, hy, hz }, axes);
    }

    /** The unrotated box covering {@code box}. */
    public static AzOrientedBox of(AABB box) {
        // The identity quaternion keeps the axes world-aligned. Each half extent is half a side,
        // so a box from 0 to 2 on X gives 1.
        var center = box.m_82399_();
        return of(
            center.f_82479_, center.f_82480_, center.f_82481_,
            (box.f_82291_ - box.f_82288_) * 0.5, (box.f_82292_ - box.f_82289_) * 0.5, (box.f_82293_ - box.f_82290_) * 0.5,
            0, 0, 0, 1
        );
    }

    /** The center's X coordinate. */
    public double centerX() {
        return cx;
    }

    /** The center's Y coordinate. */
    public double centerY() {
        return cy;
    }

    /** The center's Z coordinate. */
    public double centerZ() {
        return cz;
    }

    /** The center as a vector. */
    public Vec3 center() {
        return new Vec3(cx, cy, cz);
    }

    /** The box's local X axis in world space, unit length. */
    public Vec3 axisX() {
        return axes[0];
    }

    /** The box's local Y axis in world space, unit length. */
    public Vec3 axisY() {
        return axes[1];
    }

    /** The box's local Z axis in world space, unit length. */
    public Vec3 axisZ() {
        return axes[2];
    }

    /** The eight corners, a new array on every call. */
    public Vec3[] corners() {
        // For example, i = 5 (binary 101) is the corner at +X, -Y, +Z.
        var corners = new Vec3[8];
        for (var i = 0; i < 8; i++) {
            // Bit 0, 1 and 2 of i pick the sign along X, Y and Z.
            corners[i] = toWorld(
                (i & 1) == 0 ? -half[0] : half[0],
                (i & 2) == 0 ? -half[1] : half[1],
                (i & 4) == 0 ? -half[2] : half[2]
            );
        }
        return corners;
    }

    /** The smallest axis-aligned box enclosing this box. */
    public AABB bounds() {
        // The reach along a world axis is the sum of each half extent times that axis's share of it.
        var ex = half[0] * Math.abs(axes[0].f_82479_) + half[1] * Math.abs(axes[1].f_82479_) + half[2] * Math.abs(axes[2].f_82479_);
        var ey = half[0] * Math.abs(axes[0].f_82480_) + half[1] * Math.abs(axes[1].f_82480_) + half[2] * Math.abs(axes[2].f_82480_);
        var ez = half[0] * Math.abs(axes[0].f_82481_) + half[1] * Math.abs(axes[1].f_82481_) + half[2] * Math.abs(axes[2].f_82481_);
        // For an unrotated box, ex equals half[0]. Turned 45° about Y with half extents 1, 1, 1,
        // it reaches about 1.414 along X and Z.
        return new AABB(cx - ex, cy - ey, cz - ez, cx + ex, cy + ey, cz + ez);
    }

    /** This box with every half extent grown by {@code margin}; the box itself when the margin is 0. */
    public AzOrientedBox inflate(double margin) {
        // The axes array is shared with this box. No method writes to it after construction.
        if (margin == 0) return this;
        return new AzOrientedBox(cx, cy, cz, new double[] { half[0] + margin, half[1] + margin, half[2] + margin }, axes);
    }

    /** Whether {@code point} lies inside the box or on its surface. */
    public boolean contains(Vec3 point) {
        // A dot product with a unit axis gives the point's local coordinate. The strict comparison
        // counts the surface as inside.
        var d = new Vec3(point.f_82479_ - cx, point.f_82480_ - cy, point.f_82481_ - cz);
        for (var i = 0; i < 3; i++) {
            if (Math.abs(d.m_82526_(axes[i])) > half[i]) return false;
        }
        return true;
    }

    /**
     * The fraction in [0, 1] of the segment {@code from → to} at which it enters the box, or a negative value when it
     * misses. A segment that starts inside gives 0 when {@code hitIfInside}, otherwise it counts as a miss.
     */
    public double clipFraction(Vec3 from, Vec3 to, boolean hitIfInside) {
        var start = new Vec3(from.f_82479_ - cx, from.f_82480_ - cy, from.f_82481_ - cz);
        // delta is not normalized, so t is a fraction of the segment: 0 at from and 1 at to.
        var delta = to.m_82546_(from);
        var enter = Double.NEGATIVE_INFINITY;
        var exit = Double.POSITIVE_INFINITY;
        // Slab test in the box's own frame.
        for (var i = 0; i < 3; i++) {
            var s = start.m_82526_(axes[i]);
            var d = delta.m_82526_(axes[i]);
            // A segment parallel to this slab stays inside it or outside it for its whole length.
            // Outside is a miss.
            if (d == 0) {
                if (Math.abs(s) > half[i]) return -1;
                continue;
            }
            // For example, half 1, s = -3 and d = 4 give t1 = 0.5 and t2 = 1, so the segment
            // crosses this slab over its second half.
            var t1 = (-half[i] - s) / d;
            var t2 = (half[i] - s) / d;
            enter = Math.max(enter, Math.min(t1, t2));
            exit = Math.min(exit, Math.max(t1, t2));
        }
        // enter > exit means the slab intervals do not overlap. exit < 0 puts the box behind from,
        // and enter > 1 puts it beyond to.
        if (enter > exit || exit < 0 || enter > 1) return -1;
        if (enter < 0) {
            // The segment starts inside the box.
            return hitIfInside ? 0 : -1;
        }
        return enter;
    }

    /** Whether the boxes overlap: a separating-axis test over both boxes' axes and their cross products. */
    public boolean intersects(AzOrientedBox other) {
        // Fifteen candidate axes are tested: the six face axes first, then the nine cross
        // products.
        var offset = new Vec3(other.cx - cx, other.cy - cy, other.cz - cz);
        for (var i = 0; i < 3; i++) {
            if (separates(other, offset, axes[i]) || separates(other, offset, other.axes[i])) return false;
        }
        for (var a : axes) {
            for (var b : other.axes) {
                var axis = a.m_82537_(b);
                if (axis.m_82556_() >= EPSILON && separates(other, offset, axis)) return false;
            }
        }
        return true;
    }

    /** Whether the projections of both boxes on {@code axis} are apart. */
    private boolean separates(AzOrientedBox other, Vec3 offset, Vec3 axis) {
        // Cross-product axes are not normalized. Both sides scale equally with the axis length, so
        // the comparison still holds. The strict comparison makes touching boxes count as
        // intersecting.
        return Math.abs(offset.m_82526_(axis)) > radius(axis) + other.radius(axis);
    }

    /** Half the length of this box's projection on {@code axis}. */
    private double radius(Vec3 axis) {
        return half[0] * Math.abs(axes[0].m_82526_(axis))
            + half[1] * Math.abs(axes[1].m_82526_(axis))
            + half[2] * Math.abs(axes[2].m_82526_(axis));
    }

    /** Squared distance from {@code point} to the box; 0 inside. */
    public double distanceToSqr(Vec3 point) {
        // Squared to avoid a square root. Compare it against a squared distance.
        return closestPoint(point).m_82557_(point);
    }

    /** The point of the box nearest to {@code point}; the point itself when inside. */
    public Vec3 closestPoint(Vec3 point) {
        // Clamping each local coordinate to its half extent gives the nearest point only because
        // the axes are orthonormal.
        var d = new Vec3(point.f_82479_ - cx, point.f_82480_ - cy, point.f_82481_ - cz);
        return toWorld(
            clamp(d.m_82526_(axes[0]), half[0]),
            clamp(d.m_82526_(axes[1]), half[1]),
            clamp(d.m_82526_(axes[2]), half[2])
        );
    }

    private static double clamp(double value, double half) {
        return Math.max(-half, Math.min(half, value));
    }

    /** The world point at local coordinates {@code (x, y, z)}. */
    private Vec3 toWorld(double x, double y, double z) {
        // Center plus each axis scaled by its local coordinate. This is the inverse of the
        // dot-product projection used in contains.
        return new Vec3(
            cx + axes[0].f_82479_ * x + axes[1].f_82479_ * y + axes[2].f_82479_ * z,
            cy + axes[0].f_82480_ * x + axes[1].f_82480_ * y + axes[2].f_82480_ * z,
            cz + axes[0].f_82481_ * x + axes[1].f_82481_ * y + axes[2].f_82481_ * z
        );
    }
}
