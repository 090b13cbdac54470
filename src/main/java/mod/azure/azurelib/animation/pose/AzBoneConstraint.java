package mod.azure.azurelib.animation.pose;

import mod.azure.azurelib.model.AzBone;

import org.joml.Vector3f;

/**
 * Limits one bone's local rotation during a chain solve. {@link AzBoneChain#constrain} hands it the bone and the
 * bone's solved local rotation, and keeps whatever the constraint leaves in that vector.
 */
@FunctionalInterface
public interface AzBoneConstraint {

	/**
	 * Limits the bone's local rotation in place.
	 *
	 * @param bone     the bone being solved
	 * @param rotation the bone's local rotation in radians (X, Y, Z), changed in place
	 */
	void apply(AzBone bone, Vector3f rotation);

}
