// Stand-in for Minecraft's TagKey (host type, not available here): a tag id within a registry, compared by value.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * A named tag of a registry's values.
 *
 * @param registry the registry's key
 * @param location the tag id
 */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {

    /** The tag {@code location} of {@code registry}. */
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }
}
