package mod.azure.azurelib.platform.services;

import net.minecraft.world.entity.player.Player;

/**
 * Represents a platform that answers questions about the loader and the game it runs.
 *
 */
public interface IPlatformHelper {
    /**
     * Checks whether a mod with the given id is loaded.
     *
     * @param modId The mod id to look for.
     * @return True if the mod is loaded, false otherwise.
     */
    boolean isModLoaded(String modId);

    /**
     * Gets how far a player can reach to interact with entities.
     *
     * @param player The player reaching.
     * @return The reach in blocks.
     */
    double getEntityInteractionRange(Player player);
}
