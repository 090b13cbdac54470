// Stand-in for Minecraft's client (host type, not available here): the singleton with its level and renderers.
package net.minecraft.client;

import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.level.Level;

/**
 * The client. Its level and renderers are set by the host.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** The client level, or null when no world is loaded. */
    public Level f_91073_;
    private EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private ItemRenderer itemRenderer = new ItemRenderer();
    private BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();

    private Minecraft() {}

    /** The client instance. */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** The entity render dispatcher. */
    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    /** The item renderer. */
    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    /** The block renderer. */
    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    /** Host side: replaces the entity render dispatcher. */
    public void setEntityRenderDispatcher(EntityRenderDispatcher dispatcher) {
        this.entityRenderDispatcher = dispatcher;
    }

    /** Host side: replaces the item renderer. */
    public void setItemRenderer(ItemRenderer renderer) {
        this.itemRenderer = renderer;
    }

    /** Host side: replaces the block renderer. */
    public void setBlockRenderer(BlockRenderDispatcher renderer) {
        this.blockRenderer = renderer;
    }
}
