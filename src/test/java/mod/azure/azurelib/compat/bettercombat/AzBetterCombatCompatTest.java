/*
 * Fires Better Combat's ATTACK_START client event after AzBetterCombatCompat.init() and checks
 * which stacks get an animation on their 'better_combat' controller. An animation plays only when
 * the attacker is the local player, the item has both an AzureLib item renderer and a registered
 * animation, and the stack carries an az_id. The animation name can depend on the attack; here it
 * uses the combo count.
 */
package mod.azure.azurelib.compat.bettercombat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.UUID;

import mod.azure.azurelib.animation.AzAnimator;
import mod.azure.azurelib.animation.AzAnimatorAccessor;
import mod.azure.azurelib.render.item.AzItemRenderer;
import mod.azure.azurelib.render.item.AzItemRendererRegistry;

import net.bettercombat.api.AttackHand;
import net.bettercombat.api.client.BetterCombatClientEvents;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class AzBetterCombatCompatTest {
    /**
     * Name of the controller the compat plays attack animations on.
     */
    private static final String CONTROLLER = "better_combat";

    @Test
    void localAttackWithARegisteredItemPlaysTheResolvedAnimationOnItsStack() {
        AzBetterCombatCompat.init();
        Level level = new Level(true);
        EntityType<?> type = new EntityType<>(new ResourceLocation("minecraft", "player"), 32, 0.6f, 1.8f);
        LocalPlayer local = new LocalPlayer(type, level);
        AbstractClientPlayer other = new AbstractClientPlayer(type, level);
        Item sword = new Item();
        // Of the next two items, unrendered gets an animation but no renderer, and unresolved gets
        // a renderer but no animation.
        Item unrendered = new Item();
        Item unresolved = new Item();
        AzItemRendererRegistry.register(sword, new AzItemRenderer() {});
        AzItemRendererRegistry.register(unresolved, new AzItemRenderer() {});
        // The resolver builds the name from the attack's combo count, so combo 0 plays 'swing0'.
        AzBetterCombatAnimations.register(sword, attack -> "swing" + attack.comboCount());
        AzBetterCombatAnimations.register(unrendered, "swing");

        ItemStack stack = withAnimator(sword, true);
        BetterCombatClientEvents.ATTACK_START.invoke(other, new AttackHand(stack, 0));
        // An attack by a player other than the local one plays nothing.
        assertNull(animator(stack).currentAnimation(CONTROLLER));
        BetterCombatClientEvents.ATTACK_START.invoke(local, new AttackHand(stack, 0));
        assertEquals("swing0", animator(stack).currentAnimation(CONTROLLER));
        // A copy of the stack carries the same az_id, so it reaches the same animator.
        ItemStack copy = new ItemStack(sword);
        copy.tag = stack.tag;
        // Combo 2 through the copy plays 'swing2' on the original stack's animator.
        BetterCombatClientEvents.ATTACK_START.invoke(local, new AttackHand(copy, 2));
        assertEquals("swing2", animator(stack).currentAnimation(CONTROLLER));

        // Each of these stacks lacks one condition: a renderer, an az_id, or a registered
        // animation.
        for (ItemStack ignored : new ItemStack[] { withAnimator(unrendered, true), withAnimator(sword, false), withAnimator(unresolved, true) }) {
            BetterCombatClientEvents.ATTACK_START.invoke(local, new AttackHand(ignored, 0));
            assertNull(animator(ignored).currentAnimation(CONTROLLER));
        }
    }

    /** A stack with its own animator: kept under a fresh az_id, or by identity when it has none. */
    private static ItemStack withAnimator(Item item, boolean withId) {
        ItemStack stack = new ItemStack(item);
        if (withId) {
            stack.tag = new CompoundTag();
            stack.tag.m_128362_("az_id", UUID.randomUUID());
        }
        // The tag is filled first, so the animator is attached after the stack already has its
        // az_id.
        AzAnimatorAccessor.set(stack, new AzAnimator<>());
        return stack;
    }

    private static AzAnimator<Object, ItemStack> animator(ItemStack stack) {
        // Reads back through the same accessor, which lets a copy with the same az_id reach the
        // original's animator.
        return AzAnimatorAccessor.getOrNull(stack);
    }
}
