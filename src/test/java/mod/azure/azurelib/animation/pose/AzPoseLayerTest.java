/*
 * Exercises the pose layer of AzAnimator, whose named modifiers, added through poseModifiers(),
 * run once per animate call over a model with two roots: a body-neck-head chain and a separate
 * tail. Their writes are scaled by per-modifier weights, limited by bone masks and undone before
 * the next frame. Each test builds a fresh model and reads the head's x rotation, whose animated
 * value is 0.3, to see what the modifiers added. Weights and fades are set through poseLayer() and
 * take effect on later frames. Per-modifier state and the discontinuity flag start over when a
 * different baked model is animated.
 */
package mod.azure.azurelib.animation.pose;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import mod.azure.azurelib.animation.AzAnimator;
import mod.azure.azurelib.animation.controller.AzBoneMask;
import mod.azure.azurelib.model.AzBakedModel;
import mod.azure.azurelib.model.AzBone;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class AzPoseLayerTest {
	/**
	 * JUnit makes a new instance for each test method, so every test gets its own entity and
	 * animator, and no modifier list or weight carries over.
	 */
	private final LivingEntity entity = new LivingEntity(
			new EntityType<>(new ResourceLocation("test", "mob"), 8, 1f, 2f), new Level(true));
	private final AzAnimator<Object, LivingEntity> animator = new AzAnimator<>();

	/**
	 * Builds a fresh model on each call. The head hangs under neck under body with a bind x
	 * rotation of 0.3, and the tail is a second root with no rotation. Only the two roots are
	 * listed, yet the head is still found by name later.
	 */
	private static AzBakedModel model() {
		AzBone body = new AzBone(null, "body", 0f, 12f, 0f, 0f, 0f, 0f);
		new AzBone(new AzBone(body, "neck", 0f, 20f, 0f, 0f, 0f, 0f), "head", 0f, 24f, 0f, 0.3f, 0f, 0f);
		return new AzBakedModel(List.of(body, new AzBone(null, "tail", 0f, 10f, 4f, 0f, 0f, 0f)));
	}

	private static float headX(AzBakedModel model) {
		return model.getBoneOrNull("head").getRotation().x();
	}

	@Test
	void modifiersRunByPriorityAtTheirWeightOnTheAnimatedPose() {
		AzBakedModel model = model();
		List<String> runs = new ArrayList<>();
		List<Float> animatedSeen = new ArrayList<>();
		// 'low' keeps the default priority while 'high' is raised to 5, so 'high' runs first
		// although it was added second.
		animator.poseModifiers().add("low", pose -> runs.add("low"));
		animator.poseModifiers().add("high", pose -> {
			runs.add("high");
			// Captures the head's animated rotation before this modifier writes, showing what each
			// frame starts from.
			animatedSeen.add(pose.bone("head").animatedRotation().x());
			pose.bone("head").rotate(1f, 0f, 0f);
		}).priority(5);

		animator.animate(entity, model, 0d, 0f);
		assertEquals(List.of("high", "low"), runs);
		// The animated 0.3 plus a full-weight rotate of 1 gives 1.3.
		assertEquals(1.3f, headX(model), 1e-6f);

		// Weight 0 skips a modifier outright; 0.5 halves the write. The bone is restored to its
		// animated pose before the next frame, so writes never compound.
		animator.poseLayer().setWeight("low", 0d);
		animator.poseLayer().setWeight("high", 0.5d);
		runs.clear();
		animator.animate(entity, model, 1d, 0f);
		animator.animate(entity, model, 2d, 0f);
		assertEquals(List.of("high", "high"), runs);
		assertEquals(List.of(0.3f, 0.3f, 0.3f), animatedSeen);
		// Half weight gives 0.3 + 0.5 × 1 = 0.8 on the last frame, not 1.3 + 0.5 carried from the
		// frame before, and all three frames of 'high' saw 0.3.
		assertEquals(0.8f, headX(model), 1e-6f);
	}

	@Test
	void fadeWeightMovesTheWeightOverTheGivenTicks() {
		AzBakedModel model = model();
		animator.poseModifiers().add("nod", pose -> pose.bone("head").rotate(1f, 0f, 0f));
		// Starts a fade from the current weight towards 0 lasting 10 ticks, before any frame has
		// run.
		animator.poseLayer().fadeWeight("nod", 0d, 10d);

		// The fade's clock starts at the first frame after it was started.
		animator.animate(entity, model, 20d, 0f);
		assertEquals(1.3f, headX(model), 1e-6f);
		animator.animate(entity, model, 25d, 0f);
		// Tick 25 is halfway through the 20 to 30 fade, so the weight is 0.5 and 0.3 + 0.5 × 1 =
		// 0.8.
		assertEquals(0.8f, headX(model), 1e-6f);
		animator.animate(entity, model, 30d, 0f);
		assertEquals(0.3f, headX(model), 1e-6f);
		// Once the fade ends, the stored weight itself reads 0, not only the applied one.
		assertEquals(0d, animator.poseLayer().getWeight("nod"));
	}

	@Test
	void maskKeepsAModifierOffOtherBones() {
		AzBakedModel model = model();
		// The modifier writes both bones, but the mask set on it lets only the head's write
		// through.
		animator.poseModifiers().add("both", pose -> {
			pose.bone("head").rotate(1f, 0f, 0f);
			pose.bone("tail").rotate(1f, 0f, 0f);
		}).mask(AzBoneMask.of("head"));

		animator.animate(entity, model, 0d, 0f);
		assertEquals(1.3f, headX(model), 1e-6f);
		// The tail stays at its bind rotation of 0.
		assertEquals(0f, model.getBoneOrNull("tail").getRotation().x());
	}

	@Test
	void modelSwapDropsTheOldBonesAndResetsModifierState() {
		AzBakedModel first = model();
		AzBakedModel second = model();
		List<String> seen = new ArrayList<>();
		animator.poseModifiers().add("count", pose -> {
			// pose.state keeps one int array for this modifier, built by the supplier on first
			// use. The 'd' suffix tags frames the pose reports as discontinuous.
			int[] runs = pose.state(() -> new int[1]);
			seen.add(++runs[0] + (pose.isDiscontinuous() ? "d" : ""));
			pose.bone("head").rotate(1f, 0f, 0f);
		});

		animator.animate(entity, first, 0d, 0f);
		animator.animate(entity, first, 1d, 0f);
		animator.animate(entity, second, 2d, 0f);
		// Frame 0 is the first and discontinuous, and frame 1 continues with a count of 2.
		// Switching to the second model restarts the count at 1 and is discontinuous again.
		assertEquals(List.of("1d", "2", "1d"), seen);
		assertEquals(1.3f, headX(second), 1e-6f);
		// The old model is left as last written: neither restored nor written again.
		assertEquals(1.3f, headX(first), 1e-6f);
		// The animator's bone cache now holds the second model.
		assertSame(second, animator.context().boneCache().getBakedModel());
	}
}
