package mod.azure.azurelib.animation.pose;

import java.util.Arrays;

import mod.azure.azurelib.model.AzBone;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * A chain of bones, each a descendant of the one before, posed in model space for solvers. Obtained from
 * {@link #resolve}; IK modifiers {@link #reset} it, turn its bones and {@link #apply} the result to the pose.
 *
 * <p>Model space is in blocks. A bone's joint is its pivot (render units divided by 16); a bone turns about its
 * pivot after its parent's transform: its position offset, then its Z, Y and X rotation (radians), then its scale.
 * Offsets and directions handed in as Blockbench pixels are mirrored on X and divided by 16. Bones between two
 * chain bones and above the chain take part in the transform at their current pose but are never written.</p>
 */
public final class AzBoneChain {
	/**
	 * Used by nearest to shift angles by whole turns.
	 */
	static final float TWO_PI = (float) (Math.PI * 2);

	/**
	 * Every bone from the top-level ancestor down to the last chain bone.
	 */
	private final AzPoseBone[] path;
	/**
	 * For each chain bone, its index in {@link #path}.
	 */
	private final int[] chainToPath;
	/**
	 * For each path bone, its chain index, or -1 for a bone outside the chain.
	 */
	private final int[] pathToChain;
	/**
	 * The solved local rotation of each chain bone, radians.
	 */
	private final Vector3f[] rotations;
	/**
	 * Each path bone's model-space transform.
	 */
	private final Matrix4f[] world;
	/**
	 * Scratch objects reused by every call, so one chain must not be used from two threads at
	 * once.
	 */
	private final Vector3f joint = new Vector3f();
	private final Vector3f fromDir = new Vector3f();
	private final Vector3f toDir = new Vector3f();
	private final Quaternionf turn = new Quaternionf();
	private final Quaternionf partial = new Quaternionf();
	private final Matrix3f parentLinear = new Matrix3f();
	private final Matrix3f solved = new Matrix3f();
	private final Matrix3f scratch = new Matrix3f();

	private AzBoneChain(AzPoseBone[] path, int[] chainToPath) {
		this.path = path;
		this.chainToPath = chainToPath;
		this.pathToChain = new int[path.length];
		// -1 marks path bones outside the chain; update reads their live pose instead of a solved
		// rotation.
		Arrays.fill(this.pathToChain, -1);
		this.rotations = new Vector3f[chainToPath.length];
		for (int i = 0; i < chainToPath.length; i++) {
			this.pathToChain[chainToPath[i]] = i;
			this.rotations[i] = new Vector3f();
		}
		this.world = new Matrix4f[path.length];
		for (int k = 0; k < path.length; k++) {
			this.world[k] = new Matrix4f();
		}
	}

	/**
	 * Resolves a chain from root to tip against the pose's bound model, and {@link #reset resets} it.
	 *
	 * @param pose  the pose context whose bones the chain reads and writes
	 * @param bones the bone names, root first
	 * @return the chain, or {@code null} when a bone is missing or is not a descendant of the bone before it
	 */
	@Nullable
	public static AzBoneChain resolve(AzPoseContext<?> pose, String... bones) {
		AzBone[] chainBones = new AzBone[bones.length];
		for (int i = 0; i < bones.length; i++) {
			AzBone bone = pose.bone(bones[i]).bone();
			// Each bone must lie somewhere below the one before it, with bones in between allowed.
			// Naming the same bone twice gives null, since a bone is not its own descendant.
			if (bone == null || i > 0 && !isDescendant(bone, chainBones[i - 1])) {
				return null;
			}
			chainBones[i] = bone;
		}
		// Depth counts the tip and every ancestor. Example: hand under forearm under arm under
		// body gives depth 4. The chain "arm", "hand" then gets chainToPath [1, 3] and pathToChain
		// [-1, 0, -1, 1].
		int depth = 0;
		for (AzBone bone = chainBones[bones.length - 1]; bone != null; bone = bone.getParent()) {
			depth++;
		}
		AzPoseBone[] path = new AzPoseBone[depth];
		int[] chainToPath = new int[bones.length];
		int chainIndex = bones.length - 1;
		// The path is filled from the tip upwards, so the chain bones are met in reverse order.
		AzBone bone = chainBones[chainIndex];
		for (int k = depth - 1; k >= 0; k--, bone = bone.getParent()) {
			path[k] = pose.bone(bone.getName());
			// Compared by identity; the walk meets each chain bone exactly once, tip first.
			if (chainIndex >= 0 && bone == chainBones[chainIndex]) {
				chainToPath[chainIndex--] = k;
			}
		}
		AzBoneChain chain = new AzBoneChain(path, chainToPath);
		// Reset here, so rotations start from the current pose and the joints are valid before any
		// solver call.
		chain.reset();
		return chain;
	}

	private static boolean isDescendant(AzBone bone, AzBone ancestor) {
		for (AzBone parent = bone.getParent(); parent != null; parent = parent.getParent()) {
			if (parent == ancestor) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the number of bones in the chain.
	 *
	 * @return the chain length
	 */
	public int size() {
		return this.rotations.length;
	}

	/**
	 * Reloads each chain bone's rotation from the pose's current rotation and recomputes every joint, with the
	 * bones above and between the chain bones at their current pose.
	 */
	public void reset() {
		for (int i = 0; i < this.rotations.length; i++) {
			this.rotations[i].set(this.path[this.chainToPath[i]].currentRotation());
		}
		// From index 0, because every transform depends on the top-level ancestor's.
		update(0);
	}

	/**
	 * Writes the bone's pivot in model space into {@code dest}.
	 *
	 * @param index the chain index
	 * @param dest  the vector to write to
	 * @return {@code dest}
	 */
	public Vector3f joint(int index, Vector3f dest) {
		return pointOnBone(index, 0f, 0f, 0f, dest);
	}

	/**
	 * Writes the model-space position of a point given in the bone's own pixels from its pivot into {@code dest}.
	 *
	 * @param index the chain index
	 * @param x     the X offset from the pivot, Blockbench pixels
	 * @param y     the Y offset from the pivot, Blockbench pixels
	 * @param z     the Z offset from the pivot, Blockbench pixels
	 * @param dest  the vector to write to
	 * @return {@code dest}
	 */
	public Vector3f pointOnBone(int index, float x, float y, float z, Vector3f dest) {
		int k = this.chainToPath[index];
		AzBone bone = this.path[k].bone();
		// X is mirrored to turn Blockbench pixels into model space. Example: pivot (2, 24, 0) and
		// offset (1, 0, 0) give the local point (0.0625, 1.5, 0) before the bone's transform.
		return this.world[k].transformPosition(
				(bone.getPivotX() - x) / 16f, (bone.getPivotY() + y) / 16f, (bone.getPivotZ() + z) / 16f, dest);
	}

	/**
	 * Writes the unit model-space direction of a vector given in the bone's own space into {@code dest}.
	 *
	 * @param index the chain index
	 * @param x     the X component, Blockbench orientation
	 * @param y     the Y component
	 * @param z     the Z component
	 * @param dest  the vector to write to
	 * @return {@code dest}
	 */
	public Vector3f directionOnBone(int index, float x, float y, float z, Vector3f dest) {
		// transformDirection ignores the translation, so only rotation and scale act, and
		// normalizing removes the scale.
		return this.world[this.chainToPath[index]].transformDirection(-x, y, z, dest).normalize();
	}

	/**
	 * Turns the bone about its joint by the shortest rotation that takes the direction towards {@code from} onto
	 * the direction towards {@code to}, scaled by the weight. Nothing turns when either point lies on the joint.
	 *
	 * @param index  the chain index
	 * @param from   the model-space point to move, for example the effector
	 * @param to     the model-space point to turn towards
	 * @param weight the share of the rotation to apply: 0 nothing, 1 all of it
	 */
	public void aim(int index, Vector3fc from, Vector3fc to, float weight) {
		joint(index, this.joint);
		from.sub(this.joint, this.fromDir);
		to.sub(this.joint, this.toDir);
		// An effector on the joint (a pivot effector aiming its own bone) has no direction to turn.
		if (this.fromDir.lengthSquared() < 1e-12f || this.toDir.lengthSquared() < 1e-12f) {
			return;
		}
		this.turn.rotationTo(this.fromDir, this.toDir);
		// Weights of 1 or more apply the whole turn; nothing is extrapolated beyond it.
		if (weight < 1f) {
			// Slerping from the identity scales the angle and keeps the axis.
			this.turn.set(this.partial.identity().slerp(this.turn, weight));
		}
		turnBone(index);
	}

	/**
	 * Turns the bone about a model-space axis through its joint.
	 *
	 * @param index the chain index
	 * @param axisX the axis X, model space
	 * @param axisY the axis Y, model space
	 * @param axisZ the axis Z, model space
	 * @param angle the angle in radians, counter-clockwise looking down the axis
	 */
	public void rotateAround(int index, float axisX, float axisY, float axisZ, float angle) {
		// JOML normalizes the axis.
		this.turn.rotationAxis(angle, axisX, axisY, axisZ);
		turnBone(index);
	}

	/**
	 * Hands the bone and its solved local rotation to the constraint, keeps what it leaves and recomputes the joints
	 * below.
	 *
	 * @param index      the chain index
	 * @param constraint the constraint to apply
	 */
	public void constrain(int index, AzBoneConstraint constraint) {
		int k = this.chainToPath[index];
		// The constraint must edit the passed vector in place; what it leaves there becomes the
		// bone's rotation.
		constraint.apply(this.path[k].bone(), this.rotations[index]);
		// Starts at the bone itself, so its own transform and every joint below it follow the
		// constrained angles.
		update(k);
	}

	/**
	 * Writes each chain bone's solved local rotation to its pose bone with {@link AzPoseBone#setRotation}, so the
	 * running modifier's mask and weight apply.
	 */
	public void apply() {
		for (int i = 0; i < this.rotations.length; i++) {
			Vector3f rotation = this.rotations[i];
			// Only chain bones are written; path bones between them keep their pose.
			this.path[this.chainToPath[i]].setRotation(rotation.x, rotation.y, rotation.z);
		}
	}

	/**
	 * Applies {@link #turn}, a model-space rotation about the bone's joint, to the bone's local rotation and
	 * recomputes the joints below.
	 */
	private void turnBone(int index) {
		int k = this.chainToPath[index];
		Vector3f rotation = this.rotations[index];
		// The bone's model-space linear part is P·R·S with P its parent's; turning it by Q gives P·R'·S with
		// R' = P⁻¹·Q·P·R. The joint is the point the bone turns about, so it stays where it is.
		if (k == 0) {
			// A top-level bone's parent space is model space itself.
			this.parentLinear.identity();
		} else {
			// Takes the parent's upper-left 3×3, scale included, so the inverse below also undoes
			// that scale.
			this.parentLinear.set(this.world[k - 1]);
		}
		this.solved.set(this.parentLinear).invert()
				.mul(this.scratch.set(this.turn))
				.mul(this.parentLinear)
				.mul(this.scratch.rotationZYX(rotation.z, rotation.y, rotation.x));
		// rotation still holds the old angles, which toEuler uses to pick the nearest equivalent
		// triple.
		toEuler(this.solved, rotation);
		update(k);
	}

	/**
	 * Recomputes the model-space transforms from the given path index down to the tip.
	 */
	private void update(int from) {
		// The path is a single line from top to tip, so index k - 1 is always bone k's parent.
		for (int k = from; k < this.path.length; k++) {
			AzPoseBone poseBone = this.path[k];
			AzBone bone = poseBone.bone();
			int chainIndex = this.pathToChain[k];
			// Chain bones use their solved rotations; every other path bone uses its live pose.
			Vector3fc rotation = chainIndex < 0 ? poseBone.currentRotation() : this.rotations[chainIndex];
			Vector3fc position = poseBone.currentPosition();
			// Pivots are in render units; dividing by 16 gives blocks. Example: a pivot Y of 24
			// becomes 1.5.
			float px = bone.getPivotX() / 16f;
			float py = bone.getPivotY() / 16f;
			float pz = bone.getPivotZ() / 16f;
			Matrix4f matrix = this.world[k];
			// A top-level bone starts from model space.
			if (k == 0) {
				matrix.identity();
			} else {
				matrix.set(this.world[k - 1]);
			}
			// The position offset is in Blockbench pixels, so X is mirrored like every other offset.
			matrix.translate(px - position.x() / 16f, py + position.y() / 16f, pz + position.z() / 16f)
					.rotateZYX(rotation.z(), rotation.y(), rotation.x())
					.scale(poseBone.currentScale())
					.translate(-px, -py, -pz);
		}
	}

	/**
	 * Decomposes a rotation matrix R = Rz·Ry·Rx into X, Y and Z angles, choosing of the equivalent triples the one
	 * nearest the angles {@code rotation} holds, and writes them there.
	 */
	private static void toEuler(Matrix3f m, Vector3f rotation) {
		// JOML stores column-major: m01 is row 1 of column 0. R20 = -sin(y), R21 = cos(y)·sin(x),
		// R22 = cos(y)·cos(x), R10 = sin(z)·cos(y), R00 = cos(z)·cos(y).
		float sinY = -m.m02;
		// This is sqrt(R00² + R10²) = |cos(y)|. Taking the positive root keeps y within -90° to
		// 90° for the first triple.
		float cosY = (float) Math.sqrt(m.m00 * m.m00 + m.m01 * m.m01);
		float y = (float) Math.atan2(sinY, cosY);
		float x;
		float z;
		// Below this threshold X and Z cannot be told apart, so the gimbal-lock branch is taken.
		if (cosY > 1e-5f) {
			x = (float) Math.atan2(m.m12, m.m22);
			z = (float) Math.atan2(m.m01, m.m00);
		} else {
			// At gimbal lock only x - z (y = +90°) or x + z (y = -90°) is fixed, so Z keeps its previous angle.
			z = rotation.z;
			x = sinY > 0f
					? z + (float) Math.atan2(m.m10, m.m20)
					: -z + (float) Math.atan2(-m.m10, -m.m20);
		}
		// (x + pi, pi - y, z + pi) is the same rotation. Keeping the triple nearest the previous angles, with each
		// angle shifted by whole turns towards its previous value, lets constraints and weighted writes see small
		// steps instead of jumps.
		float ax = nearest(x, rotation.x);
		float ay = nearest(y, rotation.y);
		float az = nearest(z, rotation.z);
		float bx = nearest(x + (float) Math.PI, rotation.x);
		float by = nearest((float) Math.PI - y, rotation.y);
		float bz = nearest(z + (float) Math.PI, rotation.z);
		float distanceA = Math.abs(ax - rotation.x) + Math.abs(ay - rotation.y) + Math.abs(az - rotation.z);
		float distanceB = Math.abs(bx - rotation.x) + Math.abs(by - rotation.y) + Math.abs(bz - rotation.z);
		// On a tie the first triple is kept.
		if (distanceB < distanceA) {
			rotation.set(bx, by, bz);
		} else {
			rotation.set(ax, ay, az);
		}
	}

	/**
	 * Shifts an angle by whole turns to the value nearest the reference.
	 */
	private static float nearest(float angle, float reference) {
		// Example: angle 6.0 with reference 0 gives round(-0.955) = -1, so the result is 6.0 -
		// 6.283 = -0.283.
		return angle + TWO_PI * Math.round((reference - angle) / TWO_PI);
	}

}
