// Stand-in for Minecraft's HitResult (host type, not available here): the outcome of a ray query.
package net.minecraft.world.phys;

/** A ray query result: what kind of thing was hit, and where. */
public abstract class HitResult {

    /** What a ray hit. */
    public enum Type {
        MISS, BLOCK, ENTITY
    }

    /** Location of the hit (the ray's end point on a miss). */
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    /** What was hit. */
    public abstract Type m_6662_();

    /** Where it was hit. */
    public Vec3 m_82450_() {
        return location;
    }
}
