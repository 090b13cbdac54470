package mod.azure.azurelib.mixins;

import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.EntityType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the entity render dispatcher's renderer map, which the dispatcher keeps private.
 */
@Mixin(EntityRenderDispatcher.class)
public interface EntityRenderDispatcherAccessor {

    /**
     * The renderer registered for each entity type. Empty until the client has built its renderers.
     *
     * @return the live map of entity types to their renderers
     */
    @Accessor("renderers")
    Map<EntityType<?>, EntityRenderer<?>> azurelib$getRenderers();
}
