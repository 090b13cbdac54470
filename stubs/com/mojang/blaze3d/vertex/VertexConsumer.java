// Stand-in for Minecraft's VertexConsumer (host type, not available here): the vertex-writing interface.
package com.mojang.blaze3d.vertex;

/**
 * Receives vertices attribute by attribute; {@link #m_5752_()} ends each vertex.
 */
public interface VertexConsumer {
    /** Starts a vertex at a position. */
    VertexConsumer m_5483_(double x, double y, double z);

    /** Sets the color (0-255 each). */
    VertexConsumer m_6122_(int red, int green, int blue, int alpha);

    /** Sets the texture coordinate. */
    VertexConsumer m_7421_(float u, float v);

    /** Sets the overlay coordinate. */
    VertexConsumer m_7122_(int u, int v);

    /** Sets the light coordinate. */
    VertexConsumer m_7120_(int u, int v);

    /** Sets the normal. */
    VertexConsumer m_5601_(float x, float y, float z);

    /** Ends the vertex. */
    void m_5752_();

    /** Sets a default color used for every following vertex. */
    void m_7404_(int red, int green, int blue, int alpha);

    /** Clears the default color. */
    void m_141991_();
}
