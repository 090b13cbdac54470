package mod.azure.azurelib.animation.pose;

/**
 * Small math helpers for blending bone transforms.
 */
public final class AzTransformMath {

	private AzTransformMath() {}

	/**
	 * Blends linearly between two values.
	 *
	 * @param from   the value at weight 0
	 * @param to     the value at weight 1
	 * @param weight the blend weight
	 * @return {@code from + (to - from) * weight}
	 */
	public static float blend(float from, float to, float weight) {
		// The weight is not clamped. 0 gives from, 1 gives to, and values outside that range
		// extrapolate: blend(0, 2, 1.5) = 3.
		return from + (to - from) * weight;
	}

}
