// Stand-in for Better Combat's OrientedBoundingBox (other mod, not available here): a box with its own axes.
package net.bettercombat.client.collision;

import net.minecraft.world.phys.Vec3;

/**
 * An oriented box: three unit axes and the eight corners.
 */
public class OrientedBoundingBox {
    /** The eight corners. */
    public Vec3[] vertices;
    /** Unit axes. */
    public Vec3 axisX, axisY, axisZ;

    /**
     * A box around {@code center} with half extents along the given axes (normalized here).
     */
    public OrientedBoundingBox(Vec3 center, double halfX, double halfY, double halfZ, Vec3 axisX, Vec3 axisY, Vec3 axisZ) {
        this.axisX = axisX.m_82541_();
        this.axisY = axisY.m_82541_();
        this.axisZ = axisZ.m_82541_();
        this.vertices = new Vec3[8];
        for (int i = 0; i < 8; i++) {
            this.vertices[i] = center
                    .m_82549_(this.axisX.m_82490_((i & 1) == 0 ? -halfX : halfX))
                    .m_82549_(this.axisY.m_82490_((i & 2) == 0 ? -halfY : halfY))
                    .m_82549_(this.axisZ.m_82490_((i & 4) == 0 ? -halfZ : halfZ));
        }
    }
}
