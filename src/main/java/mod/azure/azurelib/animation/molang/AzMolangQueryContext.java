package mod.azure.azurelib.animation.molang;

import mod.azure.azurelib.core.molang.MolangQueryContext;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * The Molang query context of one animatable, which the Minecraft-aware query functions read.
 */
public class AzMolangQueryContext extends MolangQueryContext {

	/**
	 * Held as any object; the accessors below narrow it by type.
	 */
	private final Object animatable;

	/**
	 * @param animatable the animatable being animated (an entity, an item stack, ...)
	 */
	public AzMolangQueryContext(Object animatable) {
		this.animatable = animatable;
	}

	/**
	 * @return the animatable when it is an entity, else {@code null}
	 */
	@Nullable
	public Entity entity() {
		return animatable instanceof Entity entity ? entity : null;
	}

	/**
	 * @return the animatable when it is a living entity, else {@code null}
	 */
	@Nullable
	public LivingEntity livingEntity() {
		// A living entity also answers entity(); an item stack answers neither.
		return animatable instanceof LivingEntity living ? living : null;
	}
}
