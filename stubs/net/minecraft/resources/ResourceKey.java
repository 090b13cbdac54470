// Stand-in for Minecraft's ResourceKey (host type, not available here): a typed id, here only naming a registry.
package net.minecraft.resources;

/**
 * A typed id.
 *
 * @param location the id
 */
public record ResourceKey<T>(ResourceLocation location) {
}
