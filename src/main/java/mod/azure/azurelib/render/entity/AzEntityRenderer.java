package mod.azure.azurelib.render.entity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;

/**
 * The renderer of an animated entity type. Types whose renderer is one are the library's own, which is how the morph
 * compatibility finds the shapes it drives.
 *
 * @param <T> the entity type rendered
 */
public abstract class AzEntityRenderer<T extends Entity> extends EntityRenderer<T> {
}
