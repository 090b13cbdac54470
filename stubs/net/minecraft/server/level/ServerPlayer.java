// Stand-in for Minecraft's ServerPlayer (host type, not available here): a player on the server side.
package net.minecraft.server.level;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A player as the server sees it. */
public class ServerPlayer extends Player {

    /** A server player of {@code type} in {@code level}. */
    public ServerPlayer(EntityType<?> type, Level level) {
        // Takes a type and a level; the game's constructor takes the server, a server level and a
        // profile.
        super(type, level);
    }
}
