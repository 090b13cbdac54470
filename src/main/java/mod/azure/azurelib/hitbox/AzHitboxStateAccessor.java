package mod.azure.azurelib.hitbox;

/**
 * The per-entity slot holding an entity's {@link AzHitboxState}. Mixed into every entity; {@link AzHitboxes} reads it and
 * fills it when a state is allocated.
 */
public interface AzHitboxStateAccessor {

    /** The entity's hitbox state, or null when none has been allocated. */
    AzHitboxState azurelib$getHitboxState();

    /** Replaces the entity's hitbox state. */
    void azurelib$setHitboxState(AzHitboxState state);
}
