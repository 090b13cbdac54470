// Stand-in for Minecraft's EntityRenderer (host type, not available here): the base of every entity renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

/**
 * Renders entities of one type.
 */
public abstract class EntityRenderer<T extends Entity> {
    /**
     * A renderer.
     */
    protected EntityRenderer() {}
}
