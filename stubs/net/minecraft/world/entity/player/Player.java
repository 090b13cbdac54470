// Stand-in for Minecraft's Player (host type, not available here), with NeoForge's entity reach.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A player entity. */
public class Player extends LivingEntity {

    /** Entity interaction reach in blocks (the game's default is 3). */
    public double entityReach = 3.0;

    /** A player of {@code type} in {@code level}. */
    public Player(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** Reach for interacting with entities, in blocks. */
    public double getEntityReach() {
        return entityReach;
    }
}
