// Stand-in for NeoForge's ForgeHooksClient (host type, not available here): the armor texture and model hooks.
package net.minecraftforge.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Client hooks that let an item replace its armor texture and model.
 */
public final class ForgeHooksClient {
    private ForgeHooksClient() {}

    /**
     * The item's own armor texture, else {@code defaultTexture}.
     */
    public static String getArmorTexture(Entity entity, ItemStack stack, String type, EquipmentSlot slot, String defaultTexture) {
        String own = stack.m_41720_() instanceof IArmorItemExtension item ? item.getArmorTexture(stack, entity, slot, type) : null;
        return own != null ? own : defaultTexture;
    }

    /**
     * The item's own armor model, else {@code original}.
     */
    public static Model getArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
        Model own = stack.m_41720_() instanceof IArmorItemExtension item ? item.getArmorModel(entity, stack, slot, original) : null;
        return own != null ? own : original;
    }
}
