// Stand-in for Minecraft's RenderType (host type, not available here): a named render state with a draw mode.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

/**
 * A render state: its name, draw mode and whether its buffer is sorted on upload.
 */
public class RenderType {
    /** Whether quads of this type are depth-sorted on upload (translucent types). */
    public final boolean f_110393_;
    private final String name;
    private final VertexFormat.Mode mode;

    /**
     * A render type with the given name, draw mode and sorting.
     */
    public RenderType(String name, VertexFormat.Mode mode, boolean sortOnUpload) {
        this.name = name;
        this.mode = mode;
        this.f_110393_ = sortOnUpload;
    }

    /** The draw mode. */
    public VertexFormat.Mode m_173186_() {
        return mode;
    }

    @Override
    public String toString() {
        return name;
    }
}
