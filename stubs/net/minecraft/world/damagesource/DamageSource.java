// Stand-in for Minecraft's DamageSource (host type, not available here): the direct and the causing entity.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** Where damage came from. */
public class DamageSource {

    private final Entity directEntity;
    private final Entity causingEntity;

    /** Damage dealt by {@code directEntity} (e.g. an arrow) on behalf of {@code causingEntity}; either may be null. */
    public DamageSource(Entity directEntity, Entity causingEntity) {
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    /** The entity that directly dealt the damage, or null. */
    public Entity m_7640_() {
        return directEntity;
    }

    /** The entity responsible for the damage, or null. */
    public Entity m_7639_() {
        return causingEntity;
    }
}
