package mod.azure.azurelib.animation.pose;

import mod.azure.azurelib.model.AzBone;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * A bone's pose channels: position offset, rotation (radians) and scale. The accessors return the live vectors.
 */
public final class AzBoneTransform {
	private final Vector3f position = new Vector3f();
	private final Vector3f rotation = new Vector3f();
	/**
	 * Scale starts at 1, not 0, so an untouched transform leaves the bone's size as it is. A zero
	 * scale would collapse the bone.
	 */
	private final Vector3f scale = new Vector3f(1f);

	/**
	 * Returns the live position offset.
	 *
	 * @return the position
	 */
	public Vector3f position() {
		return this.position;
	}

	/**
	 * Returns the live rotation in radians.
	 *
	 * @return the rotation
	 */
	public Vector3f rotation() {
		return this.rotation;
	}

	/**
	 * Returns the live scale.
	 *
	 * @return the scale
	 */
	public Vector3f scale() {
		return this.scale;
	}

	/**
	 * Copies the bone's bind (rest) pose into this transform.
	 *
	 * @param bone the bone
	 */
	public void setFromBind(AzBone bone) {
		this.position.set(bone.getBindPosition());
		this.rotation.set(bone.getBindRotation());
		this.scale.set(bone.getBindScale());
	}

	/**
	 * Copies the bone's current pose into this transform.
	 *
	 * @param bone the bone
	 */
	public void setFromBone(AzBone bone) {
		this.position.set(bone.getPosition());
		this.rotation.set(bone.getRotation());
		this.scale.set(bone.getScale());
	}

	/**
	 * Copies another transform into this one.
	 *
	 * @param other the transform to copy
	 */
	public void set(AzBoneTransform other) {
		this.position.set(other.position);
		this.rotation.set(other.rotation);
		this.scale.set(other.scale);
	}

	/**
	 * Blends every channel toward a target, in place.
	 *
	 * @param target the target transform
	 * @param weight the blend weight toward the target
	 */
	public void blendTowards(AzBoneTransform target, float weight) {
		blend(this.position, target.position, weight);
		blend(this.rotation, target.rotation, weight);
		blend(this.scale, target.scale, weight);
	}

	/**
	 * Adds a pose's difference from a bind pose, scaled by the weight. Position and rotation add the weighted
	 * difference; scale is multiplied by the ratio of pose to bind, blended from 1 by the weight.
	 *
	 * @param pose   the pose whose offset is added
	 * @param bind   the bind pose the offset is measured from
	 * @param weight the weight of the offset
	 */
	public void addOffset(AzBoneTransform pose, AzBoneTransform bind, float weight) {
		// Position offsets add. For example, pose 3, bind 1 and weight 0.5 add 1 to this position.
		this.position.add(
				(pose.position.x - bind.position.x) * weight,
				(pose.position.y - bind.position.y) * weight,
				(pose.position.z - bind.position.z) * weight);
		// Rotation offsets add the same way, in radians. For example, pose 0.5, bind 0.2 and
		// weight 0.5 add 0.15.
		this.rotation.add(
				(pose.rotation.x - bind.rotation.x) * weight,
				(pose.rotation.y - bind.rotation.y) * weight,
				(pose.rotation.z - bind.rotation.z) * weight);
		// Scale offsets multiply. For example, pose 2, bind 1 and weight 0.5 give blend(1, 2, 0.5)
		// = 1.5, so this scale is multiplied by 1.5. Weight 0 multiplies by 1 and changes nothing.
		// A bind scale of 0 divides by zero and gives an infinite or NaN factor.
		this.scale.mul(
				AzTransformMath.blend(1f, pose.scale.x / bind.scale.x, weight),
				AzTransformMath.blend(1f, pose.scale.y / bind.scale.y, weight),
				AzTransformMath.blend(1f, pose.scale.z / bind.scale.z, weight));
	}

	/**
	 * Writes this transform's values to the bone.
	 *
	 * @param bone the bone to write
	 */
	public void applyToUnmarked(AzBone bone) {
		// Each channel goes through the bone's own setter, in the order position, rotation, scale.
		bone.setPosition(this.position.x, this.position.y, this.position.z);
		bone.setRotation(this.rotation.x, this.rotation.y, this.rotation.z);
		bone.setScale(this.scale.x, this.scale.y, this.scale.z);
	}

	/**
	 * Returns whether the bone holds exactly this transform's values.
	 *
	 * @param bone the bone
	 * @return {@code true} if every channel is equal
	 */
	public boolean matches(AzBone bone) {
		return same(this.position, bone.getPosition()) && same(this.rotation, bone.getRotation())
				&& same(this.scale, bone.getScale());
	}

	private static boolean same(Vector3f a, Vector3fc b) {
		// Equality is exact, with no tolerance, so a rounding difference of a single ulp counts as
		// a mismatch.
		return a.x == b.x() && a.y == b.y() && a.z == b.z();
	}

	private static void blend(Vector3f v, Vector3f target, float weight) {
		// All three blended components are computed from the old values before set writes any of
		// them.
		v.set(AzTransformMath.blend(v.x, target.x, weight), AzTransformMath.blend(v.y, target.y, weight),
				AzTransformMath.blend(v.z, target.z, weight));
	}

}
