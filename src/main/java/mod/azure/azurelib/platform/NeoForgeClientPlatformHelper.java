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
    public String getArmorTexture(LivingEntity entity, ItemStack armor, EquipmentSlot slot, String type, @Nullable String suggestedDefault) {
        // The interface names its fourth parameter the default texture and its fifth the type,
        // while this override hands its fourth on as the type and its fifth as the suggested
        // default, so argument order at call sites decides which value plays which role.
        return ForgeHooksClient.getArmorTexture(entity, armor, type, slot, suggestedDefault);
    }

    @Override
    @Nullable
    public HumanoidModel<?> getArmorModel(LivingEntity livingEntity, ItemStack itemStack, EquipmentSlot equipmentSlot, HumanoidModel<?> original) {
        Model model = ForgeHooksClient.getArmorModel(livingEntity, itemStack, equipmentSlot, original);
        // Any model that is not a HumanoidModel, including null, comes back as null, so callers
        // must treat null as "no replacement model".
        return model instanceof HumanoidModel<?> humanoidModel ? humanoidModel : null;
    }

    @Override
    @Nullable
    public HumanoidModel<?> getGeckoLibArmorModel(LivingEntity livingEntity, ItemStack itemStack, EquipmentSlot equipmentSlot, HumanoidModel<?> original) {
        // Shares the Forge armor-model hook, so both lookups give the same result for the same
        // arguments.
        return getArmorModel(livingEntity, itemStack, equipmentSlot, original);
    }
}
