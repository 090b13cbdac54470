package mod.azure.azurelib.hitbox;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * The result of one hitbox query: which entity, which hitbox, and where.
 * Passed to {@link AzHitboxHolder#onHitboxHit} and the other holder callbacks.
 *
 * @param entity the entity the hit geometry belongs to
 * @param hitbox the definition that was hit
 * @param index  the hitbox's index within its {@link AzHitboxSet}
 * @param box    the world-space oriented box that was tested
 * @param location    the grading point of the hit
 */
public record AzHitboxHit(Entity entity, AzHitbox hitbox, int index, AzOrientedBox box, Vec3 location) {

    /** Shortcut for {@code hitbox().name()}. */
    public String name() {
        // Delegates to the hitbox, so the name is that of the definition, not one stored in the
        // hit.
        return hitbox.name();
    }

    /** Shortcut for {@code hitbox().hasTag(tag)}. */
    public boolean hasTag(String tag) {
        return hitbox.hasTag(tag);
    }
}
