// Stand-in for Minecraft's AbstractClientPlayer (host type, not available here): a player on the client side.
package net.minecraft.client.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A player as a client sees it. */
public class AbstractClientPlayer extends Player {

    /** A client player of {@code type} in {@code level}. */
    public AbstractClientPlayer(EntityType<?> type, Level level) {
        // Minecraft's takes a ClientLevel, GameProfile.
        super(type, level);
    }
}
