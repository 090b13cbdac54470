// Stand-in for Minecraft's ItemStack (host type, not available here): an item, a count and an optional tag.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.TagKey;

/** A stack of items. */
public class ItemStack {

    /** The item of empty stacks. */
    private static final Item AIR = new Item();

    /** The empty stack. */
    public static final ItemStack f_41583_ = new ItemStack(AIR, 0);

    private final Item item;
    /** Number of items. */
    public int count;
    /** The stack's tag, or null. */
    public CompoundTag tag;

    /** One {@code item}. */
    public ItemStack(Item item) {
        this(item, 1);
    }

    /** {@code count} of {@code item}; a null item makes an empty stack. */
    public ItemStack(Item item, int count) {
        this.item = item == null ? AIR : item;
        this.count = count;
    }

    /** Whether the stack is empty (no item or no count). */
    public boolean m_41619_() {
        return item == AIR || count <= 0;
    }

    /** The item (an internal air item when empty). */
    public Item m_41720_() {
        return m_41619_() ? AIR : item;
    }

    /** The tag, or null. */
    public CompoundTag m_41783_() {
        return tag;
    }

    /** Whether the item has {@code tag}. */
    public boolean m_204117_(TagKey<Item> tag) {
        return m_41720_().tags.contains(tag);
    }
}
