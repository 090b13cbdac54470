// Stand-in for Minecraft's BlockHitResult (host type, not available here): a block hit or a miss (no face or block position kept).
package net.minecraft.world.phys;

/** Result of a ray clipped against blocks. */
public class BlockHitResult extends HitResult {

    private final boolean miss;

    /** A hit on a block at {@code location}. */
    public BlockHitResult(Vec3 location) {
        this(location, false);
    }

    private BlockHitResult(Vec3 location, boolean miss) {
        super(location);
        this.miss = miss;
    }

    /** A miss ending at {@code location}. */
    public static BlockHitResult miss(Vec3 location) {
        return new BlockHitResult(location, true);
    }

    @Override
    public Type m_6662_() {
        return miss ? Type.MISS : Type.BLOCK;
    }
}
