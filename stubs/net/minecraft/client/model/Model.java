// Stand-in for Minecraft's Model (host type, not available here): something that renders into a vertex buffer.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * A renderable model.
 */
public abstract class Model {
    /**
     * Renders to a buffer with the given light, overlay and tint (0-1 each).
     */
    public abstract void m_7695_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha);
}
