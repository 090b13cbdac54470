package mod.azure.azurelib.socket;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A socket resolved into world space: a position and a normalized basis.
 *
 * <p>Filled by {@link AzBoneSockets#resolve}. The lengths of the incoming axes are kept as scale for
 * {@link #point}, and the axes themselves are normalized.</p>
 */
public final class AzSocketTransform {
	private double x;

	private double y;

	private double z;

	private final Vector3f axisX = new Vector3f(1, 0, 0);

	private final Vector3f axisY = new Vector3f(0, 1, 0);

	private final Vector3f axisZ = new Vector3f(0, 0, 1);

	/**
	 * Defaults treat the identity basis as one model unit per sixteenth of a block, matching what
	 * set derives from unit axes.
	 */
	private float scaleX = 1 / 16f;

	private float scaleY = 1 / 16f;

	private float scaleZ = 1 / 16f;

	void set(double x, double y, double z, Vector3f axisX, Vector3f axisY, Vector3f axisZ) {
		this.x = x;
		this.y = y;
		this.z = z;

		// For example, an axis of length 2 gives scale 0.125, so point(8, 0, 0) lands one block
		// along that axis.
		this.scaleX = axisX.length() / 16f;
		this.scaleY = axisY.length() / 16f;
		this.scaleZ = axisZ.length() / 16f;

		normalizeInto(this.axisX, axisX);
		normalizeInto(this.axisY, axisY);
		normalizeInto(this.axisZ, axisZ);
	}

	private static void normalizeInto(Vector3f dest, Vector3f source) {
		final float length = source.length();
		// Degenerate axes become zero instead of dividing by a near-zero length, so point and
		// direction ignore that component.
		if (length < 1.0E-8f) {
			dest.zero();
		} else {
			dest.set(source).div(length);
		}
	}

	public Vec3 position() {
		return new Vec3(this.x, this.y, this.z);
	}

	public double x() {
		return this.x;
	}

	public double y() {
		return this.y;
	}

	public double z() {
		return this.z;
	}

	/** The world position of a point authored in model space (Blockbench units). */
	public Vec3 point(float bbX, float bbY, float bbZ) {
		//Model X is mirrored relative to the bone axes.
		final float lx = -bbX * this.scaleX;
		final float ly = bbY * this.scaleY;
		final float lz = bbZ * this.scaleZ;

		return new Vec3(this.x + this.axisX.x * lx + this.axisY.x * ly + this.axisZ.x * lz, this.y + this.axisX.y * lx + this.axisY.y * ly + this.axisZ.y * lz, this.z + this.axisX.z * lx + this.axisY.z * ly + this.axisZ.z * lz);
	}

	/** The world direction of a Blockbench-unit vector. */
	public Vec3 direction(float bbX, float bbY, float bbZ) {
		// Unlike point, this ignores scale and the result is normalized; a zero result stays zero.
		final float lx = -bbX;

		final float dx = this.axisX.x * lx + this.axisY.x * bbY + this.axisZ.x * bbZ;
		final float dy = this.axisX.y * lx + this.axisY.y * bbY + this.axisZ.y * bbZ;
		final float dz = this.axisX.z * lx + this.axisY.z * bbY + this.axisZ.z * bbZ;

		return new Vec3(dx, dy, dz).m_82541_();
	}

	public Vec3 forward() {
		// Forward is model -Z, mirrored like the other axes.
		return direction(0, 0, -1);
	}

	public Vec3 up() {
		return direction(0, 1, 0);
	}

	/** The orientation as a quaternion. */
	public Quaternionf rotation(Quaternionf dest) {
		// setFromNormalized assumes orthonormal axes; a skewed or zeroed basis gives an inexact
		// quaternion.
		return dest.setFromNormalized(new Matrix3f(this.axisX.x, this.axisX.y, this.axisX.z, this.axisY.x, this.axisY.y, this.axisY.z, this.axisZ.x, this.axisZ.y, this.axisZ.z));
	}
}
