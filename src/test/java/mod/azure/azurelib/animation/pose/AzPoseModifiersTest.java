/*
 * Checks the stock modifiers from AzPoseModifiers, each added to the shared animator and run for
 * one frame over a neck-head chain and a separate tail root. The neck's bind x rotation is 0.2.
 * Assertions read rotations in radians straight off the bone fields, since the model is built from
 * these same instances.
 */
package mod.azure.azurelib.animation.pose;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import mod.azure.azurelib.animation.AzAnimator;
import mod.azure.azurelib.model.AzBakedModel;
import mod.azure.azurelib.model.AzBone;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class AzPoseModifiersTest {
	/**
	 * Degrees-to-radians factor for the expected angles.
	 */
	private static final float DEG = 0.017453292F;
	private final LivingEntity entity = new LivingEntity(
			new EntityType<>(new ResourceLocation("test", "mob"), 8, 1f, 2f), new Level(true));
	private final AzAnimator<Object, LivingEntity> animator = new AzAnimator<>();
	private final AzBone neck = new AzBone(null, "neck", 0f, 20f, 0f, 0.2f, 0f, 0f);
	private final AzBone head = new AzBone(neck, "head", 0f, 24f, 0f, 0f, 0f, 0f);
	private final AzBone tail = new AzBone(null, "tail", 0f, 10f, 4f, 0f, 0f, 0f);
	private final AzBakedModel model = new AzBakedModel(List.of(neck, tail));

	/**
	 * Sets both fields of each pair to the same angle.
	 */
	private void turn(float bodyYaw, float headYaw, float pitch) {
		entity.f_20884_ = entity.f_20883_ = bodyYaw;
		entity.f_20886_ = entity.f_20885_ = headYaw;
		entity.f_19860_ = entity.pitch = pitch;
	}

	@Test
	void headLookSplitsTheClampedHeadYawOverItsBones() {
		// The head is 120 degrees off the body, beyond the default 85-degree limit.
		turn(10f, 130f, 20f);
		animator.poseModifiers().add("look", AzPoseModifiers.headLook("neck", "head"));
		animator.animate(entity, model, 0d, 0.5f);

		// The head is 130 − 10 = 120 degrees off the body. That yaw is clamped to 85 and split
		// evenly over the two bones, 42.5 each.
		assertEquals(42.5f * DEG, neck.getRotation().y(), 1e-5f);
		assertEquals(42.5f * DEG, head.getRotation().y(), 1e-5f);
		// Pitch 20 is split the same way, 10 degrees per bone, added on top of the neck's 0.2 bind
		// x rotation.
		assertEquals(0.2f + 10f * DEG, neck.getRotation().x(), 1e-5f);
		assertEquals(10f * DEG, head.getRotation().x(), 1e-5f);
	}

	@Test
	void swayReachesFullAmplitudeAtAQuarterPeriod() {
		animator.poseModifiers().add("sway", AzPoseModifiers.sway("tail", 0f, 0f, 0.4f, 40d, 0d));
		animator.animate(entity, model, 10d, 0f);
		// With a period of 40, tick 10 is a quarter period, where the sine peaks and the full 0.4
		// lands on z.
		assertEquals(0.4f, tail.getRotation().z(), 1e-5f);
	}

	@Test
	void followRotationAddsTheSourceOffsetFromBindTimesTheFactor() {
		// Animation has turned the neck 0.4 radians past its 0.2 bind rotation.
		neck.setRotation(0.6f, 0f, 0f);
		animator.poseModifiers().add("follow", AzPoseModifiers.followRotation("neck", "tail", 0.5f));
		animator.animate(entity, model, 0d, 0f);
		// The neck's offset from bind, (0.6 − 0.2) × 0.5 = 0.2, is added to the tail's bind x of
		// 0.
		assertEquals(0.2f, tail.getRotation().x(), 1e-5f);
	}

	@Test
	void springLagsBehindAJumpAndSnapsOnADiscontinuousFrame() {
		animator.poseModifiers().add("spring", AzPoseModifiers.spring("head"));
		animator.animate(entity, model, 0d, 0f);
		// On the first frame the spring has no earlier value to lag from, so the head stays at 0.
		assertEquals(0f, head.getRotation().x());

		head.setRotation(1f, 0f, 0f);
		animator.animate(entity, model, 1d, 0f);
		float lagging = head.getRotation().x();
		// One tick after the jump to 1, the spring has covered less than half of the distance.
		assertTrue(lagging > 0f && lagging < 0.5f, "lagging at " + lagging);

		// A gap of more than 10 ticks is discontinuous: the spring snaps to its target.
		head.setRotation(1f, 0f, 0f);
		// From tick 1 to tick 30 is a gap of 29 ticks.
		animator.animate(entity, model, 30d, 0f);
		assertEquals(1f, head.getRotation().x());
	}
}
