// Stand-in for Minecraft's InteractionResult (host type, not available here).
package net.minecraft.world;

/** Outcome of an interaction. */
public enum InteractionResult {
    SUCCESS, CONSUME, CONSUME_PARTIAL, PASS, FAIL
}
