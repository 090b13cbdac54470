package mod.azure.azurelib.socket;

import mod.azure.azurelib.animation.AzAnimator;
import mod.azure.azurelib.animation.AzAnimatorAccessor;
import mod.azure.azurelib.model.AzBakedModel;
import mod.azure.azurelib.model.AzBone;
import mod.azure.azurelib.model.AzBoneLocator;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-side socket resolution from the bone matrices of the entity's animator, kept separate so
 * client-only classes are only loaded where they are used.
 */
final class AzBoneSocketsClient {
	/**
	 * Shared scratch matrices make resolve non-reentrant; it must stay on one thread, the client
	 * thread.
	 */
	private static final Matrix3f BASIS = new Matrix3f();

	private static final Matrix3f ROTATION = new Matrix3f();

	private static final Vector3f POINT = new Vector3f();

	private AzBoneSocketsClient() {}

	static boolean resolve(Entity entity, AzBoneSocket socket, float partialTick, AzSocketTransform dest) {
		final AzAnimator<Object, Entity> animator = AzAnimatorAccessor.getOrNull(entity);
		// An entity with no animator, or one that has not rendered yet, falls back to the hitbox.
		if (animator == null || animator.context() == null) {
			return false;
		}

		// The baked model is assumed non-null once a context exists.
		final var model = animator.context().boneCache().getBakedModel();

		final AzBone bone;
		final AzBoneLocator locator;
		if (socket.locator() != null) {
			// Locator names are searched across all bones and the first match wins, so duplicate
			// names across bones resolve unpredictably with HashMap order.
			bone = findLocatorBone(model, socket.locator());
			if (bone == null) {
				return false;
			}
			locator = bone.getLocators().get(socket.locator());
		} else {
			bone = model.getBoneOrNull(socket.bone());
			if (bone == null) {
				return false;
			}
			locator = null;
		}

		//A bone only carries matrices once tracking is enabled. Enable it and report failure this time
		//rather than place the socket at the pivot.
		if (!bone.isTrackingMatrices()) {
			bone.setTrackingMatrices(true);
			// The first call after enabling always fails; the next rendered frame supplies the
			// matrices.
			return false;
		}

		final float ox = socket.offsetX() + (locator == null ? 0f : locator.offsetX());
		final float oy = socket.offsetY() + (locator == null ? 0f : locator.offsetY());
		final float oz = socket.offsetZ() + (locator == null ? 0f : locator.offsetZ());

		// The local-space matrix is relative to the entity, so the entity's interpolated position
		// is added afterwards.
		final Matrix4f matrix = bone.getLocalSpaceMatrix();
		//Offset in model units (X mirrored), transformed by the bone's local-space matrix.
		matrix.transformPosition(-ox / 16f, oy / 16f, oz / 16f, POINT);

		//Basis from the matrix's 3x3, then the locator's and the socket's rotations.
		matrix.get3x3(BASIS);
		if (locator != null) {
			// ROTATION is refilled on every use, so reusing it across both multiplications is
			// sound.
			BASIS.mul(AzBoneSockets.socketRotation(locator.rotationX(), locator.rotationY(), locator.rotationZ(), ROTATION));
		}
		BASIS.mul(AzBoneSockets.socketRotation(socket.rotationX(), socket.rotationY(), socket.rotationZ(), ROTATION));

		final Vec3 origin = entity.m_20318_(partialTick);
		AzBoneSockets.setFromBasis(dest, origin.f_82479_ + POINT.x, origin.f_82480_ + POINT.y, origin.f_82481_ + POINT.z, BASIS);

		return true;
	}

	static @Nullable AzBone findLocatorBone(AzBakedModel model, String name) {
		// A linear scan over every bone on each call.
		for (AzBone bone : model.getBonesByName().values()) {
			if (bone.getLocators().containsKey(name)) {
				return bone;
			}
		}

		return null;
	}
}
