package mod.azure.azurelib.model;

/**
 * A named point on a bone, as placed in the model: an offset from the bone's pivot in Blockbench units and a
 * rotation in degrees.
 *
 * @param name      the locator name
 * @param offsetX   the X offset from the bone's pivot, Blockbench units
 * @param offsetY   the Y offset from the bone's pivot, Blockbench units
 * @param offsetZ   the Z offset from the bone's pivot, Blockbench units
 * @param rotationX the X rotation, degrees
 * @param rotationY the Y rotation, degrees
 * @param rotationZ the Z rotation, degrees
 */
public record AzBoneLocator(String name, float offsetX, float offsetY, float offsetZ, float rotationX, float rotationY,
		float rotationZ) {
}
