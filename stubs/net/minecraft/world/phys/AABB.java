// Stand-in for Minecraft's AABB (host type, not available here): an immutable axis-aligned box with real math.
package net.minecraft.world.phys;

import java.util.Optional;

/** Immutable axis-aligned box. */
public class AABB {

    /** Minimum X. */
    public final double f_82288_;
    /** Minimum Y. */
    public final double f_82289_;
    /** Minimum Z. */
    public final double f_82290_;
    /** Maximum X. */
    public final double f_82291_;
    /** Maximum Y. */
    public final double f_82292_;
    /** Maximum Z. */
    public final double f_82293_;

    /** Box spanned by two corners given in any order. */
    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.f_82288_ = Math.min(x1, x2);
        this.f_82289_ = Math.min(y1, y2);
        this.f_82290_ = Math.min(z1, z2);
        this.f_82291_ = Math.max(x1, x2);
        this.f_82292_ = Math.max(y1, y2);
        this.f_82293_ = Math.max(z1, z2);
    }

    /** This box grown by {@code amount} on every side. */
    public AABB m_82400_(double amount) {
        return new AABB(f_82288_ - amount, f_82289_ - amount, f_82290_ - amount,
            f_82291_ + amount, f_82292_ + amount, f_82293_ + amount);
    }

    /** True when the boxes overlap with positive volume (touching faces do not count). */
    public boolean m_82381_(AABB o) {
        return f_82288_ < o.f_82291_ && f_82291_ > o.f_82288_
            && f_82289_ < o.f_82292_ && f_82292_ > o.f_82289_
            && f_82290_ < o.f_82293_ && f_82293_ > o.f_82290_;
    }

    /** Smallest box holding both boxes. */
    public AABB m_82367_(AABB o) {
        return new AABB(Math.min(f_82288_, o.f_82288_), Math.min(f_82289_, o.f_82289_), Math.min(f_82290_, o.f_82290_),
            Math.max(f_82291_, o.f_82291_), Math.max(f_82292_, o.f_82292_), Math.max(f_82293_, o.f_82293_));
    }

    /** Center point. */
    public Vec3 m_82399_() {
        return new Vec3((f_82288_ + f_82291_) * 0.5, (f_82289_ + f_82292_) * 0.5, (f_82290_ + f_82293_) * 0.5);
    }

    /** Size along X. */
    public double m_82362_() {
        return f_82291_ - f_82288_;
    }

    /**
     * The first point where the segment {@code from → to} enters this box, or empty when it misses the box or starts
     * inside it.
     */
    public Optional<Vec3> m_82371_(Vec3 from, Vec3 to) {
        double[] start = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] delta = {to.f_82479_ - start[0], to.f_82480_ - start[1], to.f_82481_ - start[2]};
        double[] min = {f_82288_, f_82289_, f_82290_};
        double[] max = {f_82291_, f_82292_, f_82293_};
        double enter = Double.NEGATIVE_INFINITY;
        double exit = Double.POSITIVE_INFINITY;
        for (var axis = 0; axis < 3; axis++) {
            if (delta[axis] == 0) {
                if (start[axis] < min[axis] || start[axis] > max[axis]) return Optional.empty();
                continue;
            }
            var t1 = (min[axis] - start[axis]) / delta[axis];
            var t2 = (max[axis] - start[axis]) / delta[axis];
            enter = Math.max(enter, Math.min(t1, t2));
            exit = Math.min(exit, Math.max(t1, t2));
        }
        if (enter < 0 || enter > 1 || enter > exit) return Optional.empty();
        return Optional.of(from.m_82549_(new Vec3(delta[0], delta[1], delta[2]).m_82490_(enter)));
    }

    @Override
    public String toString() {
        return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + " -> " + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]";
    }
}
