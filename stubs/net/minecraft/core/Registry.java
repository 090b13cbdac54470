// Stand-in for Minecraft's Registry (host type, not available here): values by id, in registration order.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** A registry of values by id; iterates its values in registration order. */
public class Registry<T> implements Iterable<T> {

    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();

    /** Registers {@code value} under {@code id} (host side); returns the value. */
    public <V extends T> V register(ResourceLocation id, V value) {
        // Minecraft throws on a duplicate id; this replaces it.
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    /** The id of {@code value}, or null when it is not registered. */
    public ResourceLocation m_7981_(T value) {
        return ids.get(value);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
