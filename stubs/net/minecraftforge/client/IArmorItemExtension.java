// Stand-in for NeoForge's armor item extensions (host type, not available here): what an Item supplies for its armor.
package net.minecraftforge.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Implemented by an Item that has its own armor texture or model; null means "none of its own".
 */
public interface IArmorItemExtension {
    /**
     * The item's own armor texture, or null.
     */
    @Nullable
    default String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, @Nullable String type) {
        return null;
    }

    /**
     * The item's own armor model, or null.
     */
    @Nullable
    default Model getArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
        return null;
    }
}
