// Stand-in for Minecraft's EntityRenderDispatcher (host type, not available here): holds the renderer per entity type.
// Mixin cannot run here, so this stand-in implements the mod's EntityRenderDispatcherAccessor directly.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import mod.azure.azurelib.mixins.EntityRenderDispatcherAccessor;

import net.minecraft.world.entity.EntityType;

/**
 * Dispatches entity rendering; the renderers map is filled by the host (through the accessor's mutable map).
 */
public class EntityRenderDispatcher implements EntityRenderDispatcherAccessor {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

    @Override
    public Map<EntityType<?>, EntityRenderer<?>> azurelib$getRenderers() {
        return renderers;
    }
}
