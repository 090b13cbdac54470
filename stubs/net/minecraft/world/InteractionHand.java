// Stand-in for Minecraft's InteractionHand (host type, not available here).
package net.minecraft.world;

/** The hand a player interacts with. */
public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
