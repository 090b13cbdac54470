// Stand-in for Minecraft's EntityHitResult (host type, not available here): a ray hit on an entity.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

/** A hit on an entity at a location. */
public class EntityHitResult extends HitResult {

    private final Entity entity;

    /** A hit on {@code entity} at {@code location}. */
    public EntityHitResult(Entity entity, Vec3 location) {
        super(location);
        this.entity = entity;
    }

    /** The entity that was hit. */
    public Entity m_82443_() {
        return entity;
    }

    @Override
    public Type m_6662_() {
        return Type.ENTITY;
    }
}
