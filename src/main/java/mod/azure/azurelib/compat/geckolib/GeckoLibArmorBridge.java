package mod.azure.azurelib.compat.geckolib;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

/**
 * Bridge between AzureLib and the optional GeckoLib library. GeckoLib classes are referenced only here; the host
 * calls it via {@link GeckoLibArmorCompat}, which checks that GeckoLib is loaded first.
 */
@ApiStatus.Internal
public final class GeckoLibArmorBridge {

    /**
     * True if {@code model} is a {@link GeoArmorRenderer}.
     */
    public static boolean isGeoArmorRenderer(@Nullable HumanoidModel<?> model) {
        // Also false for null, since instanceof never matches null.
        return model instanceof GeoArmorRenderer<?>;
    }

    /**
     * Renders one piece of a GeckoLib-managed armor model via {@code m_7695_}.
     *
     * <p>No-op if {@code geoArmorModel} is not a {@link GeoArmorRenderer}.</p>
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
        // Any other model is skipped silently, so callers need not check the type first.
        if (geoArmorModel instanceof GeoArmorRenderer<?> renderer) {
            renderer.prepForRender(entity, stack, slot, renderer);
            // Preparation must come first so bone visibility is applied to the state set up for
            // this entity, stack and slot.
            renderer.applyBoneVisibilityByPart(slot, modelPart, renderer);
            // Render the prepared piece untinted at full opacity.
            renderer.m_7695_(poseStack, null, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * Static helpers only; not instantiable.
     */
    private GeckoLibArmorBridge() {}
}
