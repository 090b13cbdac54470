package mod.azure.azurelib.compat.geckolib;

import com.mojang.blaze3d.vertex.PoseStack;

import mod.azure.azurelib.platform.Services;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * GeckoLib armor compatibility entry. The {@link #isLoaded()} gate is checked by every public method; if it returns
 * false the methods are no-ops.
 *
 * <p>GeckoLib classes are only ever referenced through {@link GeckoLibArmorBridge}; this class never imports a
 * GeckoLib class directly, so GeckoLib classes are only resolved when the bridge is invoked, which the gate prevents
 * without GeckoLib present.</p>
 */
public final class GeckoLibArmorCompat {

    public static final String MOD_ID = "geckolib";

    /**
     * Boxed so null can mean not yet queried; the first caller performs the platform lookup.
     */
    private static Boolean isLoaded;

    /**
     * True if GeckoLib is loaded. Cached after the first query.
     */
    public static boolean isLoaded() {
        if (isLoaded == null) {
            // Unsynchronized lazy caching; concurrent first calls may both query, but both store
            // the same answer.
            isLoaded = Services.PLATFORM.isModLoaded(MOD_ID);
        }
        // The result is cached for the life of the process, so later changes to the loaded mod
        // list are not seen.
        return isLoaded;
    }

    /**
     * Returns the GeckoLib armor model for the given (entity, stack, slot) tuple, or {@code null} if GeckoLib is
     * absent or the platform supplies no GeckoLib armor renderer.
     */
    @Nullable
    public static HumanoidModel<?> getArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> defaultModel) {
        // Checked before touching the bridge so GeckoLib classes are never resolved when the mod
        // is missing.
        if (!isLoaded()) return null;
        HumanoidModel<?> model = Services.clientPlatform().getGeckoLibArmorModel(entity, stack, slot, defaultModel);
        // A platform model that is not a GeckoLib renderer is reported as absent, so callers fall
        // back to their default model.
        if (!GeckoLibArmorBridge.isGeoArmorRenderer(model)) return null;
        return model;
    }

    /**
     * Renders one piece of a GeckoLib-managed armor model through {@link GeckoLibArmorBridge#renderArmorPiece}.
     * No-op when GeckoLib is not loaded.
     */
    public static void renderArmorPiece(
            HumanoidModel<?> geoArmorModel,
            LivingEntity entity,
            ItemStack stack,
            EquipmentSlot slot,
            ModelPart modelPart,
            PoseStack poseStack,
            int packedLight,
            int packedOverlay
    ) {
        // Same gate as getArmorModel; the bridge call is what would first resolve GeckoLib
        // classes.
        if (!isLoaded()) return;
        GeckoLibArmorBridge.renderArmorPiece(geoArmorModel, entity, stack, slot, modelPart, poseStack, packedLight, packedOverlay);
    }

    private GeckoLibArmorCompat() {}
}
