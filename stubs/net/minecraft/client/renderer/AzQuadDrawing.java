// Stand-in helper for the host renderers below (not a Minecraft type): writes one quad through a pose.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Vector3f;

/**
 * Draws one axis-aligned square in the XY plane, transformed by the current pose.
 */
public final class AzQuadDrawing {
    private AzQuadDrawing() {}

    /**
     * Writes the square from (x0, y0, z) to (x1, y1, z) with the given color, light and overlay.
     */
    public static void quad(PoseStack poseStack, VertexConsumer consumer, float x0, float y0, float x1, float y1, float z,
                            int red, int green, int blue, int alpha, int light, int overlay) {
        PoseStack.Pose pose = poseStack.m_85850_();
        Vector3f normal = pose.m_252943_().transform(new Vector3f(0, 0, 1)).normalize();
        float[][] corners = { { x0, y0 }, { x1, y0 }, { x1, y1 }, { x0, y1 } };
        for (float[] c : corners) {
            Vector3f p = pose.m_252922_().transformPosition(new Vector3f(c[0], c[1], z));
            consumer.m_5483_(p.x, p.y, p.z)
                    .m_6122_(red, green, blue, alpha)
                    .m_7421_(c[0] == x0 ? 0 : 1, c[1] == y0 ? 1 : 0)
                    .m_7122_(overlay & 0xFFFF, overlay >>> 16)
                    .m_7120_(light & 0xFFFF, light >>> 16)
                    .m_5601_(normal.x, normal.y, normal.z)
                    .m_5752_();
        }
    }
}
