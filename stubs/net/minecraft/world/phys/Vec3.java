// Stand-in for Minecraft's Vec3 (host type, not available here): an immutable 3D vector with real math.
package net.minecraft.world.phys;

/** Immutable double vector. */
public class Vec3 {

    /** X component. */
    public final double f_82479_;
    /** Y component. */
    public final double f_82480_;
    /** Z component. */
    public final double f_82481_;

    /** Creates the vector (x, y, z). */
    public Vec3(double x, double y, double z) {
        this.f_82479_ = x;
        this.f_82480_ = y;
        this.f_82481_ = z;
    }

    /** This plus {@code other}. */
    public Vec3 m_82549_(Vec3 other) {
        return m_82520_(other.f_82479_, other.f_82480_, other.f_82481_);
    }

    /** This plus (x, y, z). */
    public Vec3 m_82520_(double x, double y, double z) {
        return new Vec3(f_82479_ + x, f_82480_ + y, f_82481_ + z);
    }

    /** This minus {@code other}. */
    public Vec3 m_82546_(Vec3 other) {
        return m_82520_(-other.f_82479_, -other.f_82480_, -other.f_82481_);
    }

    /** This scaled by {@code factor}. */
    public Vec3 m_82490_(double factor) {
        return new Vec3(f_82479_ * factor, f_82480_ * factor, f_82481_ * factor);
    }

    /** Squared distance to {@code other}. */
    public double m_82557_(Vec3 other) {
        return m_82546_(other).m_82556_();
    }

    /** Dot product with {@code other}. */
    public double m_82526_(Vec3 other) {
        return f_82479_ * other.f_82479_ + f_82480_ * other.f_82480_ + f_82481_ * other.f_82481_;
    }

    /** Cross product {@code this × other}. */
    public Vec3 m_82537_(Vec3 other) {
        return new Vec3(
            f_82480_ * other.f_82481_ - f_82481_ * other.f_82480_,
            f_82481_ * other.f_82479_ - f_82479_ * other.f_82481_,
            f_82479_ * other.f_82480_ - f_82480_ * other.f_82479_
        );
    }

    /** Squared length. */
    public double m_82556_() {
        return m_82526_(this);
    }

    /** Unit vector in the same direction; a near-zero vector gives the zero vector. */
    public Vec3 m_82541_() {
        var length = Math.sqrt(m_82556_());
        return length < 1.0E-4 ? new Vec3(0, 0, 0) : m_82490_(1.0 / length);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3 v
            && Double.compare(v.f_82479_, f_82479_) == 0
            && Double.compare(v.f_82480_, f_82480_) == 0
            && Double.compare(v.f_82481_, f_82481_) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(f_82479_) * 961 + Double.hashCode(f_82480_) * 31 + Double.hashCode(f_82481_);
    }

    @Override
    public String toString() {
        return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")";
    }
}
