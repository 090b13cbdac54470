// Stand-in for Minecraft's VertexFormat (host type, not available here): only its primitive mode enum.
package com.mojang.blaze3d.vertex;

/**
 * A vertex layout; only its draw mode is used here.
 */
public class VertexFormat {
    /**
     * How vertices are grouped into primitives.
     */
    public enum Mode {
        /**
         * Minecraft's Mode also has strip, fan and debug-line modes.
         */
        LINES, TRIANGLES, QUADS
    }
}
