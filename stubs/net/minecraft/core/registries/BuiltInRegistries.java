// Stand-in for Minecraft's BuiltInRegistries (host type, not available here): the item and entity-type registries,
// empty until the host registers values.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

/** The game's built-in registries. */
public final class BuiltInRegistries {

    /** Items. */
    public static final Registry<Item> f_257033_ = new Registry<>();
    /** Entity types. */
    public static final Registry<EntityType<?>> f_256780_ = new Registry<>();

    private BuiltInRegistries() {
    }
}
