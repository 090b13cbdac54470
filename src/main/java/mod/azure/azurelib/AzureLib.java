package mod.azure.azurelib;

import mod.azure.azurelib.compat.bettercombat.AzBetterCombatCompat;
import mod.azure.azurelib.compat.morph.WalkersMorphBridge;
import mod.azure.azurelib.network.packet.AzHitboxPosePacket;
import mod.azure.azurelib.platform.Services;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's entry point, constructed by the loader: connects AzureLib to the host.
 *
 */
@Mod(AzureLib.MOD_ID)
public final class AzureLib {

    /** The mod id. */
    public static final String MOD_ID = "azurelib";

    /** The mod's logger. */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Client and server accept each other only when both report exactly this string.
     */
    private static final String PROTOCOL_VERSION = "1";

    /** The mod's network channel. */
    public static final SimpleChannel NETWORK = NetworkRegistry.newSimpleChannel(
        new ResourceLocation(MOD_ID, "main"),
        () -> PROTOCOL_VERSION,
        PROTOCOL_VERSION::equals,
        PROTOCOL_VERSION::equals
    );

    /**
     * Registers the mod's packets and, on the client, its tick hook and the Better Combat listener.
     */
    public AzureLib() {
        // Message id 0 on this channel. Both sides must register the packet under the same id, or
        // it cannot be decoded.
        NETWORK.registerMessage(0, AzHitboxPosePacket.class, AzHitboxPosePacket::encode, AzHitboxPosePacket::decode,
            AzHitboxPosePacket::handle);
        // A dedicated server gets only the packet; the morph tick and the Better Combat listener
        // exist only on the client dist.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent event) -> {
                // Start-phase ticks are skipped, so the morph hook runs once per client tick.
                if (event.phase == TickEvent.Phase.END) WalkersMorphBridge.clientTick();
            });
            // Guarded, so Better Combat's classes are reached only when that mod is loaded.
            if (Services.PLATFORM.isModLoaded("bettercombat")) AzBetterCombatCompat.init();
        }
    }
}
