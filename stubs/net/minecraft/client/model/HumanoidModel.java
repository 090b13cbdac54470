// Stand-in for Minecraft's HumanoidModel (host type, not available here): a biped made of six parts.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/**
 * A biped model; rendering draws each of its parts.
 */
public class HumanoidModel<T extends LivingEntity> extends Model {
    /** Head. */
    public final ModelPart f_102808_ = new ModelPart();
    /** Body. */
    public final ModelPart f_102810_ = new ModelPart();
    /** Right arm. */
    public final ModelPart f_102811_ = new ModelPart();
    /** Left arm. */
    public final ModelPart f_102812_ = new ModelPart();
    /** Right leg. */
    public final ModelPart f_102813_ = new ModelPart();
    /** Left leg. */
    public final ModelPart f_102814_ = new ModelPart();

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha) {
        // Unlike Minecraft, the hat is skipped and no baby scaling applies.
        for (ModelPart part : new ModelPart[] { f_102808_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_ }) {
            part.m_104306_(poseStack, consumer, light, overlay, red, green, blue, alpha);
        }
    }
}
