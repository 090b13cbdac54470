package mod.azure.azurelib.mixins;

import mod.azure.azurelib.hitbox.AzHitboxState;
import mod.azure.azurelib.hitbox.AzHitboxStateAccessor;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Gives every entity a slot for its {@link AzHitboxState}.
 */
@Mixin(Entity.class)
public abstract class EntityMixin implements AzHitboxStateAccessor {

    /** The entity's hitbox state; null until one is allocated. */
    @Unique
    private AzHitboxState azurelib$hitboxState;

    /**
     * Returns null until azurelib$setHitboxState has stored a state; this accessor never creates
     * one.
     */
    @Override
    public AzHitboxState azurelib$getHitboxState() {
        return azurelib$hitboxState;
    }

    /**
     * Replaces any earlier state; passing null clears the slot again.
     */
    @Override
    public void azurelib$setHitboxState(AzHitboxState state) {
        this.azurelib$hitboxState = state;
    }
}
