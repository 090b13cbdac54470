// Stand-in for Walkers' EntityUpdater (other mod, not available here): updates a player's shape each tick.
package dev.tocraft.walkers.api.model;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Per-type shape updater.
 */
@FunctionalInterface
public interface EntityUpdater {
    /** Updates {@code shape}, the entity {@code player} is morphed into. */
    void update(Player player, LivingEntity shape);
}
