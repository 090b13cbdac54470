// Stand-in for Minecraft's ClipContext (host type, not available here): a segment to clip against blocks.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** A block ray query: the segment, which block shapes and fluids count, and the querying entity. */
public class ClipContext {

    /** Which block shapes a ray collides with. */
    public enum Block {
        /**
         * Only COLLIDER and, below, only NONE exist here; the game has more of each.
         */
        COLLIDER
    }

    /** Which fluids a ray collides with. */
    public enum Fluid {
        NONE
    }

    /** Segment start. */
    public final Vec3 from;
    /** Segment end. */
    public final Vec3 to;
    /** Block shapes that count. */
    public final Block block;
    /** Fluids that count. */
    public final Fluid fluid;
    /** The querying entity. */
    public final Entity entity;

    /** A query along {@code from → to}. */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }
}
