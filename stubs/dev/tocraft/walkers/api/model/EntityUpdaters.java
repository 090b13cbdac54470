// Stand-in for Walkers' EntityUpdaters (other mod, not available here): the updater registry by entity type.
package dev.tocraft.walkers.api.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;

/**
 * Registry of shape updaters. The host runs a shape's updater with {@code getUpdater(type).update(player, shape)}.
 */
public final class EntityUpdaters {
    private static final Map<EntityType<?>, EntityUpdater> UPDATERS = new HashMap<>();

    private EntityUpdaters() {}

    /** Sets the updater for a type, replacing any earlier one. */
    public static void register(EntityType<?> type, EntityUpdater updater) {
        UPDATERS.put(type, updater);
    }

    /** The updater for a type, or null. */
    @Nullable
    public static EntityUpdater getUpdater(EntityType<?> type) {
        return UPDATERS.get(type);
    }
}
