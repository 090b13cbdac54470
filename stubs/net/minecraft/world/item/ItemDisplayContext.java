// Stand-in for Minecraft's ItemDisplayContext (host type, not available here).
package net.minecraft.world.item;

/** How an item is being displayed. */
public enum ItemDisplayContext {
    NONE, THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND, HEAD, GUI, GROUND, FIXED
}
