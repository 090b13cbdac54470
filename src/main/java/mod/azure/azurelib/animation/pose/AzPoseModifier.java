package mod.azure.azurelib.animation.pose;

/**
 * A code-driven change to the bone pose, run by an {@link AzPoseLayer} after animation on every animated frame.
 * Writes go through {@link AzPoseContext#bone(String)}, so they are weighted and masked for this modifier.
 *
 * @param <T> the animatable type
 */
@FunctionalInterface
public interface AzPoseModifier<T> {

	/**
	 * Applies this modifier to the pose of the current pass.
	 *
	 * @param pose the pass's context, valid only during this call
	 */
	void apply(AzPoseContext<T> pose);

}
