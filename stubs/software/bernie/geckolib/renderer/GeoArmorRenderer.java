// Stand-in for GeckoLib's GeoArmorRenderer (other mod, not available here): an armor model that records what it did.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/**
 * An armor renderer: remembers what it was prepared with, the bones it shows and each draw.
 */
public class GeoArmorRenderer<T> extends HumanoidModel<LivingEntity> {
    /** The entity, stack and slot of the last preparation. */
    public Entity currentEntity;
    public ItemStack currentStack;
    public EquipmentSlot currentSlot;
    /** Names of the bones currently shown. */
    public final Set<String> shownBones = new LinkedHashSet<>();
    /** Number of draws, and the pose, light and overlay of the last one. */
    public int drawCount;
    public Matrix4f lastPose;
    public int lastLight;
    public int lastOverlay;

    /**
     * Remembers the entity, stack and slot the next draw is for.
     */
    public void prepForRender(Entity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> baseModel) {
        // baseModel is ignored in this stub. GeckoLib keeps it so the base model's part poses can
        // be copied onto its bones.
        this.currentEntity = entity;
        this.currentStack = stack;
        this.currentSlot = slot;
    }

    /**
     * Hides every bone, then shows the armor bone for {@code part} of {@code baseModel} (legs show boots for the feet).
     */
    public void applyBoneVisibilityByPart(EquipmentSlot slot, ModelPart part, HumanoidModel<?> baseModel) {
        shownBones.clear();
        boolean feet = slot == EquipmentSlot.FEET;
        if (part == baseModel.f_102808_) {
            shownBones.add("armorHead");
        } else if (part == baseModel.f_102810_) {
            shownBones.add("armorBody");
        } else if (part == baseModel.f_102811_) {
            shownBones.add("armorRightArm");
        } else if (part == baseModel.f_102812_) {
            shownBones.add("armorLeftArm");
        } else if (part == baseModel.f_102813_) {
            shownBones.add(feet ? "armorRightBoot" : "armorRightLeg");
        } else if (part == baseModel.f_102814_) {
            shownBones.add(feet ? "armorLeftBoot" : "armorLeftLeg");
        }
    }

    /**
     * Draws the prepared armor with its own buffer (the given consumer may be null): recorded here.
     */
    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha) {
        drawCount++;
        lastPose = new Matrix4f(poseStack.m_85850_().m_252922_());
        lastLight = light;
        lastOverlay = overlay;
    }
}
