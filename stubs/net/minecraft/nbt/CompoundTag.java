// Stand-in for Minecraft's CompoundTag (host type, not available here): named values, here UUIDs.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** A map of named tag values. */
public class CompoundTag {

    private final Map<String, Object> values = new HashMap<>();

    /** Stores {@code uuid} under {@code key}. */
    public void m_128362_(String key, UUID uuid) {
        values.put(key, uuid);
    }

    /** The UUID under {@code key}; throws IllegalArgumentException when none is stored there. */
    public UUID m_128342_(String key) {
        if (values.get(key) instanceof UUID uuid) return uuid;
        throw new IllegalArgumentException("No UUID under " + key);
    }

    /** Whether a UUID is stored under {@code key}. */
    public boolean m_128403_(String key) {
        return values.get(key) instanceof UUID;
    }
}
