/*
 * Answers the common platform questions on this loader: whether a mod is loaded, by asking the
 * loader's mod list, and how far a player reaches to interact with entities, read from the player.
 */
package mod.azure.azurelib.platform;

import mod.azure.azurelib.platform.services.IPlatformHelper;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;

/**
 * Handles platform-specific things on NeoForge
 *
 */
public class NeoForgePlatformHelper implements IPlatformHelper {

    @Override
    public boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }

    @Override
    public double getEntityInteractionRange(Player player) {
        return player.getEntityReach();
    }
}
