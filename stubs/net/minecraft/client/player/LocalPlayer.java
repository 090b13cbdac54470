// Stand-in for Minecraft's LocalPlayer (host type, not available here): the client's own player.
package net.minecraft.client.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The player this client controls. */
public class LocalPlayer extends AbstractClientPlayer {

    /** The local player of {@code type} in {@code level}. */
    public LocalPlayer(EntityType<?> type, Level level) {
        // Minecraft's takes the client and connection too.
        super(type, level);
    }
}
