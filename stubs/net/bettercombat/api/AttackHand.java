// Stand-in for Better Combat's AttackHand (other mod, not available here): the attack being started.
package net.bettercombat.api;

import net.minecraft.world.item.ItemStack;

/**
 * An attack: the stack it is made with and its position in the combo.
 *
 * @param itemStack  the attacking stack
 * @param comboCount the attack's index in the current combo
 */
public record AttackHand(ItemStack itemStack, int comboCount) {
}
