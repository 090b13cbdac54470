// Stand-in for Minecraft's Item (host type, not available here): an item kind holding the item tags the host gives it.
package net.minecraft.world.item;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.tags.TagKey;

/** A kind of item. */
public class Item {

    /** Item tags this item belongs to (set by the host). */
    public final Set<TagKey<Item>> tags = new HashSet<>();
}
