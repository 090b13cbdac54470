// Stand-in for Minecraft's BlockRenderDispatcher (host type, not available here): draws each block as one quad.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.AzQuadDrawing;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Draws a block, which spans (0, 0, 0) to (1, 1, 1), as its white middle slice: the unit square at z = 0.5.
 */
public class BlockRenderDispatcher {
    /** The render type every block is drawn with. */
    public static final RenderType RENDER_TYPE = new RenderType("block", VertexFormat.Mode.QUADS, true);

    /**
     * Draws a block as a single block.
     */
    public void m_110912_(BlockState state, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
        // Minecraft draws the state's model, or nothing when invisible.
        AzQuadDrawing.quad(poseStack, buffers.m_6299_(RENDER_TYPE), 0, 0, 1, 1, 0.5f, 255, 255, 255, 255, light, overlay);
    }
}
