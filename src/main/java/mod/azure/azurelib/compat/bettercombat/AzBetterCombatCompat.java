package mod.azure.azurelib.compat.bettercombat;

import mod.azure.azurelib.animation.dispatch.command.AzCommand;
import mod.azure.azurelib.render.item.AzItemRendererRegistry;

import net.bettercombat.api.AttackHand;
import net.bettercombat.api.client.BetterCombatClientEvents;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * Wires Better Combat's {@code BetterCombatClientEvents.ATTACK_START} to the AzureLib animation dispatcher.
 *
 * <p>When the local player starts an attack with an AzureLib item, the animation resolved by
 * {@link AzBetterCombatAnimations} is sent to that item's {@code better_combat} controller.</p>
 */
public final class AzBetterCombatCompat {

    private static final String CONTROLLER = "better_combat";
    /**
     * Plain static flag with no synchronization; init is expected to be called from a single
     * thread.
     */
    private static boolean initialized;

    private AzBetterCombatCompat() {}

    /** Registers the {@code ATTACK_START} listener. Only the first call has an effect. */
    public static void init() {
        if (initialized) return;
        // Set before registering so a second call can never add a duplicate listener.
        initialized = true;
        BetterCombatClientEvents.ATTACK_START.register(AzBetterCombatCompat::onAttackStart);
    }

    private static void onAttackStart(AbstractClientPlayer player, AttackHand attack) {
        // Only the local player's attacks dispatch animations.
        if (!(player instanceof LocalPlayer)) return;
        if (attack == null) return;
        ItemStack item = attack.itemStack();
        // An empty stack has nothing to animate, so it is treated like a missing one.
        if (item == null || item.m_41619_()) return;
        // Items without an AzureLib renderer are ignored, so registered resolvers only fire for
        // renderable items.
        if (AzItemRendererRegistry.getOrNull(item.m_41720_()) == null) return;

        // Only stacks carrying an az_id can receive an item animation.
        CompoundTag tag = item.m_41783_();
        if (tag == null || !tag.m_128403_("az_id")) return;

        String anim = AzBetterCombatAnimations.resolve(attack);
        // Both null (no resolver) and an empty name mean no animation is sent.
        if (anim == null || anim.isEmpty()) return;
        AzCommand.create(CONTROLLER, anim).sendForItem(player, item);
    }
}
