// Stand-in for Minecraft's EntityType (host type, not available here): an id, a size and a client tracking range.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;

/** A kind of entity. */
public class EntityType<T extends Entity> {

    /** Registry id. */
    public final ResourceLocation id;
    /** Client tracking range in chunks. */
    public final int clientTrackingRange;
    /** Default size of entities of this type. */
    public final float width, height;

    /** A type with its id, tracking range (chunks) and entity size. */
    public EntityType(ResourceLocation id, int clientTrackingRange, float width, float height) {
        this.id = id;
        this.clientTrackingRange = clientTrackingRange;
        this.width = width;
        this.height = height;
    }

    /** Registry id of {@code type}. */
    public static ResourceLocation m_20613_(EntityType<?> type) {
        return type.id;
    }

    /** Client tracking range in chunks. */
    public int m_20681_() {
        return clientTrackingRange;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
