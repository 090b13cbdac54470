// Stand-in for Minecraft's ModelPart (host type, not available here): one model part, drawn as a unit quad.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.AzQuadDrawing;

/**
 * A part of a model.
 */
public class ModelPart {
    /** Whether the part is drawn. */
    public boolean f_104207_ = true;

    /**
     * Draws the part, when visible, as a unit square centred on the origin, tinted (0-1 each).
     */
    public void m_104306_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha) {
        if (f_104207_) {
            // Minecraft draws the part's posed cubes and children.
            AzQuadDrawing.quad(poseStack, consumer, -0.5f, -0.5f, 0.5f, 0.5f, 0,
                    (int) (red * 255), (int) (green * 255), (int) (blue * 255), (int) (alpha * 255), light, overlay);
        }
    }
}
