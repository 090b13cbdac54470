// Stand-in for Minecraft's ItemRenderer (host type, not available here): draws each item as one unit quad.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.AzQuadDrawing;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Draws an item as a white unit square centred on the origin in the XY plane, through {@link #RENDER_TYPE}.
 */
public class ItemRenderer {
    /** The render type every item is drawn with. */
    public static final RenderType RENDER_TYPE = new RenderType("item", VertexFormat.Mode.QUADS, true);

    /**
     * Draws an item held by an entity.
     */
    public void m_269491_(LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack,
                          MultiBufferSource buffers, Level level, int light, int overlay, int seed) {
        m_269128_(stack, displayContext, light, overlay, poseStack, buffers, level, seed);
    }

    /**
     * Draws an item on its own.
     */
    public void m_269128_(ItemStack stack, ItemDisplayContext displayContext, int light, int overlay, PoseStack poseStack,
                          MultiBufferSource buffers, Level level, int seed) {
        // Minecraft draws nothing for an empty stack; this stub draws the square for every stack.
        AzQuadDrawing.quad(poseStack, buffers.m_6299_(RENDER_TYPE), -0.5f, -0.5f, 0.5f, 0.5f, 0, 255, 255, 255, 255, light, overlay);
    }
}
