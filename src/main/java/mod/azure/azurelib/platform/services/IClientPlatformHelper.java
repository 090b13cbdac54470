package mod.azure.azurelib.platform.services;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Represents a platform that handles various client-side utilities.
 *
 */
public interface IClientPlatformHelper {
    /**
     * Gets the armor texture for a given entity.
     *
     * @param entity        The entity wearing the armor.
     * @param armor         The armor item stack.
     * @param slot          The equipment slot.
     * @param defaultTexture The default texture.
     * @param type          Optional type for the texture.
     * @return The texture path as a string.
     */
    String getArmorTexture(LivingEntity entity, ItemStack armor, EquipmentSlot slot, String defaultTexture, @Nullable String type);

    /**
     * Gets the armor model for a given entity.
     *
     * @param livingEntity The entity wearing the armor.
     * @param itemStack    The armor item stack.
     * @param equipmentSlot The equipment slot.
     * @param original     The original humanoid model.
     * @return The modified humanoid model for the armor, or null if not applicable.
     */
    @Nullable
    HumanoidModel<?> getArmorModel(LivingEntity livingEntity, ItemStack itemStack, EquipmentSlot equipmentSlot, HumanoidModel<?> original);

    /**
     * Gets the GeckoLib version of armor model for a given entity.
     *
     * @param livingEntity The entity wearing the armor.
     * @param itemStack    The armor item stack.
     * @param equipmentSlot The equipment slot.
     * @param original     The original humanoid model.
     * @return The modified humanoid model for the GeckoLib-specific armor, or null if not applicable.
     */
    @Nullable
    HumanoidModel<?> getGeckoLibArmorModel(LivingEntity livingEntity, ItemStack itemStack, EquipmentSlot equipmentSlot, HumanoidModel<?> original);
}
