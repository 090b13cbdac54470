// Stand-in for NeoForge's Dist (host type, not available here): which side the game runs as.
package net.minecraftforge.api.distmarker;

/**
 * The physical side.
 */
public enum Dist {
    CLIENT, DEDICATED_SERVER
}
