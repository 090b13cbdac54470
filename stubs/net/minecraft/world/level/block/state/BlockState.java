// Stand-in for Minecraft's BlockState (host type, not available here): an opaque block state.
package net.minecraft.world.level.block.state;

/** One state of a block. */
public class BlockState {
}
