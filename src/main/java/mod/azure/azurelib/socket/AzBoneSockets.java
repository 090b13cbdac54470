package mod.azure.azurelib.socket;

import mod.azure.azurelib.hitbox.AzHitboxes;
import mod.azure.azurelib.hitbox.AzOrientedBox;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Vector3f;

/**
 * Resolves {@link AzBoneSocket sockets} on an entity, server or client.
 *
 * <p>On the client, a socket is first resolved from the animated bone matrices. If that is not
 * possible, or on the server, the socket's server hitbox is used instead. A socket that can be
 * resolved neither way yields no result.</p>
 */
public final class AzBoneSockets {
	private static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

	private AzBoneSockets() {}

	/**
	 * Writes the socket's world transform into {@code dest} and returns whether it could be resolved.
	 * {@code partialTick} is only used by the client-side resolution.
	 */
	public static boolean resolve(Entity entity, AzBoneSocket socket, float partialTick, AzSocketTransform dest) {
		// The client path is only tried on a client level; if it fails there, the hitbox is used
		// as a fallback.
		if (entity.m_9236_().f_46443_ && AzBoneSocketsClient.resolve(entity, socket, partialTick, dest)) {
			return true;
		}

		return resolveThroughHitbox(entity, socket, dest);
	}

	/** As {@link #resolve(Entity, AzBoneSocket, float, AzSocketTransform)}, allocating the result. */
	public static @Nullable Vec3 position(Entity entity, AzBoneSocket socket, float partialTick) {
		final AzSocketTransform transform = new AzSocketTransform();
		// Returns null when the socket cannot be resolved, so callers must null-check the result.
		return resolve(entity, socket, partialTick, transform) ? transform.position() : null;
	}

	private static boolean resolveThroughHitbox(Entity entity, AzBoneSocket socket, AzSocketTransform dest) {
		// A socket without a server hitbox cannot be resolved off the client.
		if (socket.serverHitbox() == null) {
			return false;
		}

		final AzOrientedBox box = AzHitboxes.getWorldBox(entity, socket.serverHitbox());
		if (box == null) {
			return false;
		}

		// JOML's nine-float constructor is column-major, so each box axis becomes one column of
		// the basis.
		final Matrix3f basis = new Matrix3f(
				(float) box.axisX().f_82479_, (float) box.axisX().f_82480_, (float) box.axisX().f_82481_,
				(float) box.axisY().f_82479_, (float) box.axisY().f_82480_, (float) box.axisY().f_82481_,
				(float) box.axisZ().f_82479_, (float) box.axisZ().f_82480_, (float) box.axisZ().f_82481_);
		// The offset (model units, X mirrored) is taken along the box's axes from its centre.
		final Vector3f offset = basis.transform(-socket.offsetX() / 16f, socket.offsetY() / 16f, socket.offsetZ() / 16f, new Vector3f());
		// The socket rotation multiplies on the right, so it is applied in the box's local frame.
		basis.mul(socketRotation(socket.rotationX(), socket.rotationY(), socket.rotationZ(), new Matrix3f()));
		setFromBasis(dest, box.centerX() + offset.x, box.centerY() + offset.y, box.centerZ() + offset.z, basis);
		return true;
	}

	//Socket rotation in degrees, applied in ZYX order with Y and X negated.
	static Matrix3f socketRotation(float x, float y, float z, Matrix3f dest) {
		// Uses the same order and the same negations as the render layer's rotate, so the resolved
		// and the drawn orientation agree.
		return dest.rotationZYX(z * DEG_TO_RAD, -y * DEG_TO_RAD, -x * DEG_TO_RAD);
	}

	static void setFromBasis(AzSocketTransform dest, double x, double y, double z, Matrix3f basis) {
		// Axis lengths are passed on unnormalized; AzSocketTransform reads them back as scale.
		final var ax = basis.getColumn(0, new Vector3f());
		final var ay = basis.getColumn(1, new Vector3f());
		final var az = basis.getColumn(2, new Vector3f());
		dest.set(x, y, z, ax, ay, az);
	}
}
