// Stand-in for NeoForge's ModList (host type, not available here): the set of loaded mod ids.
package net.minecraftforge.fml;

import java.util.HashSet;
import java.util.Set;

/**
 * The loaded mods; the host chooses which are loaded.
 */
public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new HashSet<>();

    private ModList() {}

    /** The mod list. */
    public static ModList get() {
        return INSTANCE;
    }

    /** Whether a mod with this id is loaded. */
    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** Host side: marks a mod as loaded or not. */
    public void setLoaded(String modId, boolean isLoaded) {
        if (isLoaded) {
            loaded.add(modId);
        } else {
            loaded.remove(modId);
        }
    }
}
