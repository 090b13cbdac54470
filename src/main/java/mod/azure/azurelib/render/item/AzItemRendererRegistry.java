package mod.azure.azurelib.render.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/**
 * The renderers of animated items, one per item.
 */
public final class AzItemRendererRegistry {

    /**
     * Keyed by item identity; registration may come from any mod-loading thread.
     */
    private static final Map<Item, AzItemRenderer> RENDERERS = new ConcurrentHashMap<>();

    private AzItemRendererRegistry() {}

    /**
     * Registers the renderer of an item, replacing any earlier one.
     *
     * @param item     the item
     * @param renderer its renderer
     */
    public static void register(Item item, AzItemRenderer renderer) {
        // Registering the same item again overwrites the earlier renderer. ConcurrentHashMap
        // rejects a null item or renderer.
        RENDERERS.put(item, renderer);
    }

    /**
     * Returns the renderer registered for an item.
     *
     * @param item the item
     * @return its renderer, or {@code null} if none is registered
     */
    public static @Nullable AzItemRenderer getOrNull(Item item) {
        // A null item throws, because ConcurrentHashMap does not accept null keys.
        return RENDERERS.get(item);
    }
}
