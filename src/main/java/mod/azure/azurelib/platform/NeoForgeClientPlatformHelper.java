/*
 * Answers armor texture and armor model lookups on NeoForge by passing them to ForgeHooksClient,
 * which supplies the result. The GeckoLib model lookup shares the plain armor-model path.
 */
package mod.azure.azurelib.platform;

import mod.azure.azurelib.platform.services.IClientPlatformHelper;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.ForgeHooksClient;

import org.jetbrains.annotations.Nullable;

/**
 * Handles platform-specific client-side things on NeoForge
 *
 */
@SuppressWarnings("removal")
public class NeoForgeClientPlatformHelper implements IClientPlatformHelper {

    @Override
    public String getArmorTexture(LivingEntity entity, ItemStack armor, EquipmentSlot slot, String suggestedDefault, @Nullable String type) {
        // The hook takes its parameters in a different order, with type before slot and the
        // default last.
        return ForgeHooksClient.getArmorTexture(entity, armor, type, slot, suggestedDefault);
    }

    @Override
    @Nullable
    public HumanoidModel<?> getArmorModel(LivingEntity livingEntity, ItemStack itemStack, EquipmentSlot equipmentSlot, HumanoidModel<?> original) {
        Model model = ForgeHooksClient.getArmorModel(livingEntity, itemStack, equipmentSlot, original);
        // A null result or any model that is not a HumanoidModel fails the pattern match, so
        // callers get null.
        return model instanceof HumanoidModel<?> humanoidModel ? humanoidModel : null;
    }

    @Override
    @Nullable
    public HumanoidModel<?> getGeckoLibArmorModel(LivingEntity livingEntity, ItemStack itemStack, EquipmentSlot equipmentSlot, HumanoidModel<?> original) {
        // Forwards unchanged, so both model lookups always return the same result.
        return getArmorModel(livingEntity, itemStack, equipmentSlot, original);
    }
}
