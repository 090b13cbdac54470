// Stand-in for Minecraft's MultiBufferSource (host type, not available here): hands out a buffer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Source of vertex buffers, one per render type.
 */
@FunctionalInterface
public interface MultiBufferSource {
    /** The buffer for a render type. */
    VertexConsumer m_6299_(RenderType renderType);
}
