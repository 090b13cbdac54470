// Stand-in for NeoForge's FMLEnvironment (host type, not available here): the physical side, set by the host.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/**
 * The loading environment.
 */
public final class FMLEnvironment {
    /** The physical side the game runs as; the host may change it. */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
