package mod.azure.azurelib.animation.pose;

import java.util.List;
import java.util.Objects;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Vector3fc;

/**
 * Common code-only {@link AzPoseModifier} factories: look-at, sway, spring, and bone following.
 */
public final class AzPoseModifiers {

	private AzPoseModifiers() {}

	/**
	 * Look-at modifier spreading head tracking evenly across the given bones (e.g. {@code "neck"},
	 * {@code "head"}) from the entity's head-versus-body yaw difference and its pitch. Clamped to 85 degrees of
	 * yaw and 90 degrees of pitch by default.
	 *
	 * @param boneNames the bones that share the rotation
	 * @param <T>       the entity type
	 * @return the head-look modifier
	 */
	public static <T extends LivingEntity> HeadLook<T> headLook(String... boneNames) {
		return new HeadLook<>(List.of(boneNames));
	}

	/**
	 * Sine-wave idle motion: adds a rotation oscillating with the given per-axis amplitudes, driven by
	 * animation time.
	 *
	 * @param boneName    the target bone
	 * @param xRadians    the X-axis oscillation amplitude, radians
	 * @param yRadians    the Y-axis oscillation amplitude, radians
	 * @param zRadians    the Z-axis oscillation amplitude, radians
	 * @param periodTicks the oscillation period in ticks
	 * @param phase       the starting phase offset, in periods
	 * @param <T>         the entity type
	 * @return the sway modifier
	 */
	public static <T> AzPoseModifier<T> sway(String boneName, float xRadians, float yRadians, float zRadians,
			double periodTicks, double phase) {
		Objects.requireNonNull(boneName, "boneName");
		// The period is a divisor of animTime, so zero and negative values are rejected.
		if (periodTicks <= 0) {
			throw new IllegalArgumentException("periodTicks must be positive");
		}
		return pose -> {
			// One sine cycle per periodTicks. With period 40, animTime 10 and phase 0,
			// s = sin(pi/2) = 1, which is full amplitude.
			float s = (float) Math.sin(AzBoneChain.TWO_PI * (pose.animTime() / periodTicks + phase));
			// The rotation is additive, so it stacks on top of the animation instead of replacing
			// it.
			pose.bone(boneName).rotate(xRadians * s, yRadians * s, zRadians * s);
		};
	}

	/**
	 * Adds a source bone's current rotation offset from its bind rotation onto a target bone. Does nothing
	 * when the source bone is missing.
	 *
	 * @param source the bone to sample
	 * @param target the bone receiving the offset
	 * @param factor the follow factor (1.0 = copy full delta)
	 * @param <T>    the entity type
	 * @return the follow-rotation modifier
	 */
	public static <T> AzPoseModifier<T> followRotation(String source, String target, float factor) {
		Objects.requireNonNull(source, "source");
		Objects.requireNonNull(target, "target");
		return pose -> {
			AzPoseBone src = pose.bone(source);
			// A missing target needs no check, because it resolves to MISSING and ignores the
			// write.
			if (!src.exists()) {
				return;
			}
			// The current rotation includes earlier modifiers in this pass, so registry order
			// relative to modifiers on the source bone matters.
			Vector3fc rotation = src.currentRotation();
			Vector3fc bind = src.bindRotation();
			pose.bone(target).rotate(
					(rotation.x() - bind.x()) * factor,
					(rotation.y() - bind.y()) * factor,
					(rotation.z() - bind.z()) * factor);
		};
	}

	/**
	 * Semi-implicit spring damping of the current pass's bone rotation, with stiffness 0.35 and damping 0.45.
	 * The spring snaps to the target whenever the pass is discontinuous.
	 *
	 * @param boneName the target bone
	 * @param <T>      the entity type
	 * @return the spring modifier
	 */
	public static <T> AzPoseModifier<T> spring(String boneName) {
		return spring(boneName, 0.35f, 0.45f);
	}

	/**
	 * Semi-implicit spring damping of the current pass's bone rotation. The spring snaps to the target whenever
	 * the pass is discontinuous.
	 *
	 * @param boneName  the target bone
	 * @param stiffness the spring stiffness, clamped to the unit range
	 * @param damping   the spring damping, clamped to the unit range
	 * @param <T>       the entity type
	 * @return the spring modifier
	 */
	public static <T> AzPoseModifier<T> spring(String boneName, float stiffness, float damping) {
		Objects.requireNonNull(boneName, "boneName");
		float k = Mth.m_14036_(stiffness, 0f, 1f);
		float c = Mth.m_14036_(damping, 0f, 1f);
		return pose -> {
			AzPoseBone bone = pose.bone(boneName);
			// Returning before state() means a masked spring neither creates nor advances its
			// state.
			if (!bone.isWritable()) {
				return;
			}
			Vector3fc target = bone.currentRotation(); // sync-then-read, so the target excludes this spring

			SpringState state = pose.state(SpringState::new);
			// Snapping on a discontinuity keeps the spring from flinging after a pause or time
			// jump.
			if (pose.isDiscontinuous()) {
				state.snap(target.x(), target.y(), target.z());
			} else {
				state.step(target.x(), target.y(), target.z(), k, c, pose.deltaTicks());
			}
			// This blends toward the spring output, so only weight 1 replaces the rotation fully.
			bone.setRotation(state.x, state.y, state.z);
		};
	}

	/**
	 * Look-at modifier spreading head tracking across its bones. Built by {@link AzPoseModifiers#headLook}.
	 */
	public static final class HeadLook<T extends LivingEntity> implements AzPoseModifier<T> {
		private final String[] boneNames;
		private float maxYaw = 85f;
		private float maxPitch = 90f;
		private float yawSign = 1f;
		private float pitchSign = 1f;

		private HeadLook(List<String> boneNames) {
			// An empty list is rejected because share divides by the bone count.
			if (boneNames.isEmpty()) {
				throw new IllegalArgumentException("headLook needs at least one bone");
			}
			this.boneNames = boneNames.toArray(new String[0]);
		}

		/**
		 * Sets the maximum follow angles in degrees; negative values are taken by absolute value.
		 *
		 * @param maxYawDegrees   the maximum head-versus-body yaw
		 * @param maxPitchDegrees the maximum pitch
		 * @return this modifier
		 */
		public HeadLook<T> limits(float maxYawDegrees, float maxPitchDegrees) {
			this.maxYaw = Math.abs(maxYawDegrees);
			this.maxPitch = Math.abs(maxPitchDegrees);
			return this;
		}

		/**
		 * Flips the yaw axis sign.
		 *
		 * @return this modifier
		 */
		public HeadLook<T> invertYaw() {
			this.yawSign = -this.yawSign;
			return this;
		}

		/**
		 * Flips the pitch axis sign.
		 *
		 * @return this modifier
		 */
		public HeadLook<T> invertPitch() {
			this.pitchSign = -this.pitchSign;
			return this;
		}

		@Override
		public void apply(AzPoseContext<T> pose) {
			T entity = pose.animatable();
			float pt = pose.partialTick();
			float bodyYaw = Mth.m_14189_(pt, entity.f_20884_, entity.f_20883_);
			float headYaw = Mth.m_14189_(pt, entity.f_20886_, entity.f_20885_);
			float yaw = Mth.m_14036_(Mth.m_14177_(headYaw - bodyYaw), -this.maxYaw, this.maxYaw);
			float pitch = Mth.m_14036_(Mth.m_14179_(pt, entity.f_19860_, entity.m_146909_()), -this.maxPitch, this.maxPitch);
			// Each bone gets an equal share. With two bones and a 60-degree yaw, each rotates 30
			// degrees, so the chain turns 60 in total.
			float share = 1f / boneNames.length;

			// Degrees are turned into radians here, with pitch on X and yaw on Y.
			float x = pitch * this.pitchSign * share * 0.017453292F;
			float y = yaw * this.yawSign * share * 0.017453292F;
			for (String boneName : boneNames) {
				pose.bone(boneName).rotate(x, y, 0f);
			}
		}
	}

	private static final class SpringState {
		private float x, y, z;
		private float vx, vy, vz;

		void snap(float tx, float ty, float tz) {
			x = tx;
			y = ty;
			z = tz;
			vx = vy = vz = 0f;
		}

		void step(float tx, float ty, float tz, float k, float c, double deltaTicks) {
			float remaining = (float) deltaTicks;
			// The spring advances in sub-steps of at most one tick, which keeps each step's gain
			// at or below k and c. For example, a delta of 2.5 runs steps of 1, 1 and 0.5; a delta
			// of 0 leaves the spring still.
			while (remaining > 1e-4f) {
				float dt = Math.min(remaining, 1f);
				// Velocity updates first and position then uses the new velocity. With c and dt at
				// most 1, the damping factor 1 - c*dt stays within [0, 1].
				vx = (vx + (tx - x) * k * dt) * (1f - c * dt);
				vy = (vy + (ty - y) * k * dt) * (1f - c * dt);
				vz = (vz + (tz - z) * k * dt) * (1f - c * dt);
				x += vx * dt;
				y += vy * dt;
				z += vz * dt;
				remaining -= dt;
			}
		}
	}
}
