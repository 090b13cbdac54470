// Stand-in for Minecraft's OverlayTexture (host type, not available here): only the packed "no overlay" value.
package net.minecraft.client.renderer.texture;

/**
 * The damage/white-flash overlay texture.
 */
public final class OverlayTexture {
    /** No overlay: u 0, v 10, packed as u | v << 16. */
    public static final int f_118083_ = 10 << 16;

    private OverlayTexture() {}
}
