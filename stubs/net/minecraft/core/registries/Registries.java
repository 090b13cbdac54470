// Stand-in for Minecraft's Registries (host type, not available here): keys naming the registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Keys of the game's registries. */
public final class Registries {

    /** Key of the item registry. */
    public static final ResourceKey<Registry<Item>> f_256913_ = new ResourceKey<>(new ResourceLocation("minecraft", "item"));

    private Registries() {
    }
}
