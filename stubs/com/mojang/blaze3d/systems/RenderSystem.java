// Stand-in for Minecraft's RenderSystem (host type, not available here): only the active vertex sorting.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.VertexSorting;

/**
 * Global render state.
 */
public final class RenderSystem {
    private static VertexSorting vertexSorting = VertexSorting.f_276450_;

    private RenderSystem() {}

    /**
     * The sorting the current projection uses.
     */
    public static VertexSorting getVertexSorting() {
        return vertexSorting;
    }

    /**
     * Host side: sets the sorting the current projection uses.
     */
    public static void setVertexSorting(VertexSorting sorting) {
        vertexSorting = sorting;
    }
}
