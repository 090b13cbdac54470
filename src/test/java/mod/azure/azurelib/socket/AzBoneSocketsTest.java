/*
 * Checks how AzBoneSockets places a socket on each side. On a client it follows the bone's matrix,
 * which is only available after the first query has made the bone track it. On a server it follows
 * a hitbox box that a client has reported through AzHitboxSync, and fails until one arrives. Each
 * case resolves into an AzSocketTransform and checks its position, basis and mapping of
 * model-space points.
 */
package mod.azure.azurelib.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import mod.azure.azurelib.animation.AzAnimator;
import mod.azure.azurelib.animation.AzAnimatorAccessor;
import mod.azure.azurelib.hitbox.AzHitboxHolder;
import mod.azure.azurelib.hitbox.AzHitboxSet;
import mod.azure.azurelib.hitbox.AzHitboxSync;
import mod.azure.azurelib.model.AzBakedModel;
import mod.azure.azurelib.model.AzBone;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.junit.jupiter.api.Test;

class AzBoneSocketsTest {
	private static final EntityType<LivingEntity> TYPE = new EntityType<>(new ResourceLocation("test", "golem"), 8, 1, 2);
	private static final float HALF_PI = (float) (Math.PI / 2);

	@Test
	void clientSocketFollowsTheBoneMatrixOnceItIsTracked() {
		AzBone head = new AzBone(null, "head", 0, 24, 0, 0, 0, 0);
		LivingEntity entity = new LivingEntity(TYPE, new Level(true));
		// These three fields and the position set below differ by 2 in X, so at partial tick 0.5
		// the socket resolves from X = 11.
		entity.f_19854_ = 10;
		entity.f_19855_ = 64;
		entity.f_19856_ = 10;
		entity.m_20343_(12, 64, 10);
		AzAnimator<Object, LivingEntity> animator = new AzAnimator<>();
		AzAnimatorAccessor.set(entity, animator);
		animator.animate(entity, new AzBakedModel(List.of(head)), 0, 0);
		AzBoneSocket socket = new AzBoneSocket("head", null, 8, 0, 0, 0, 0, 0, null);

		// The first query finds no matrix and returns null, and as the next line shows it has
		// turned on matrix tracking for the head.
		assertNull(AzBoneSockets.position(entity, socket, 0.5f));
		assertTrue(head.isTrackingMatrices());

		// Eight units of offset is half a block, mirrored to -0.5 and doubled by the scale to -1
		// along X; the quarter turn about Y sends that to +1 along Z, and the translation adds 1
		// in Y.
		head.setLocalSpaceMatrix(new Matrix4f().translation(0, 1, 0).rotateY(HALF_PI).scale(2));
		AzSocketTransform transform = new AzSocketTransform();
		assertTrue(AzBoneSockets.resolve(entity, socket, 0.5f, transform));
		// Interpolated position (11, 64, 10) plus the matrix applied to the mirrored offset: (0, 1, 1).
		assertVec(11, 65, 11, transform.position());
		// The bone's doubled scale carries into model-space points.
		assertVec(11, 65, 12, transform.point(8, 0, 0));
	}

	@Test
	void serverSocketResolvesThroughItsLiveHitbox() {
		Level level = new Level(false);
		Golem golem = new Golem(level);
		golem.m_20343_(5, 64, 5);
		AzBoneSocket socket = new AzBoneSocket("torso", null, 0, 0, 0, 0, 0, 90, "torso");
		AzSocketTransform transform = new AzSocketTransform();
		// No report has arrived yet, so there is no live torso box to resolve from.
		assertFalse(AzBoneSockets.resolve(golem, socket, 0, transform));

		// A client reports the torso box one block up, turned 90 degrees about Y.
		float s = (float) Math.sqrt(0.5);
		ServerPlayer reporter = new ServerPlayer(TYPE, level);
		reporter.m_20343_(5, 64, 8);
		// One active box, packed as center (0, 1, 0), half extents 0.5 and the quaternion (0, s,
		// 0, s) for 90 degrees about Y, from a reporter three blocks away.
		AzHitboxSync.acceptReport(reporter, golem, 0, new boolean[] { true }, new float[] { 0, 1, 0, 0.5f, 0.5f, 0.5f, 0, s, 0, s });

		assertTrue(AzBoneSockets.resolve(golem, socket, 0, transform));
		// The box center one block above the golem's position (5, 64, 5).
		assertVec(5, 65, 5, transform.position());
		// Basis: the box's axes (X to -Z, Z to +X) turned by the socket's 90 degrees about Z.
		assertVec(5, 64, 5, transform.point(16, 0, 0));
		assertVec(0, 0, 1, transform.up());
		assertVec(-1, 0, 0, transform.forward());
		Quaternionf expected = new Quaternionf().rotationY(HALF_PI).rotateZ(HALF_PI);
		// A quaternion and its negation give the same rotation, so the absolute dot product is
		// compared with 1.
		assertEquals(1, Math.abs(transform.rotation(new Quaternionf()).dot(expected)), 1e-5);
		// An offset of 8 units along mirrored X is half a block along the box's X axis, which points to -Z.
		assertVec(5, 65, 5.5, AzBoneSockets.position(golem, new AzBoneSocket("torso", null, 8, 0, 0, 0, 0, 0, "torso"), 0));
	}

	private static void assertVec(double x, double y, double z, Vec3 actual) {
		// Compares the squared distance, so the tolerance of 1e-9 allows a distance of about 3e-5.
		assertEquals(0, actual.m_82557_(new Vec3(x, y, z)), 1e-9, () -> "got " + actual.f_82479_ + ", " + actual.f_82480_ + ", " + actual.f_82481_);
	}

	private static final class Golem extends LivingEntity implements AzHitboxHolder {
		/**
		 * A single box named "torso", shared by every instance.
		 */
		private static final AzHitboxSet SET = AzHitboxSet.builder().add("torso").build();

		Golem(Level level) {
			super(TYPE, level);
		}

		@Override
		public AzHitboxSet getHitboxSet() {
			return SET;
		}
	}
}
