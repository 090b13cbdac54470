package mod.azure.azurelib.compat.morph;

import net.minecraft.world.entity.LivingEntity;

/**
 * Drives the AzureLib animations of one morph shape type.
 *
 * <p>Called once per player tick with the shape and its {@link AzMorphContext context}. Keep per-shape memory in
 * {@link AzMorphContext#state} rather than in the handler, since one handler serves every shape of its type.</p>
 *
 * @param <T> the morph shape type this handler animates
 */
@FunctionalInterface
public interface AzMorphHandler<T extends LivingEntity> {

    /** Drives the shape's animations for this tick. */
    void onMorphTick(T shape, AzMorphContext context);
}
