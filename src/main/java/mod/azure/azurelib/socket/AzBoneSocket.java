package mod.azure.azurelib.socket;

import org.jetbrains.annotations.Nullable;

/**
 * A point on an animated model that content can be attached to and that can be resolved into world space with
 * {@link AzBoneSockets}.
 *
 * <p>A socket sits on a bone or at a locator; when it names a locator it is found by that locator alone. The offset
 * and rotation are relative to the bone's pivot, or to the locator.</p>
 *
 * @param bone         the bone the socket sits on, or {@code null} when a locator places it
 * @param locator      the locator the socket sits at, or {@code null} for a socket on a bone
 * @param offsetX      the X offset, Blockbench units
 * @param offsetY      the Y offset, Blockbench units
 * @param offsetZ      the Z offset, Blockbench units
 * @param rotationX    the X rotation, degrees
 * @param rotationY    the Y rotation, degrees
 * @param rotationZ    the Z rotation, degrees
 * @param serverHitbox the name of the hitbox the socket is resolved through where bone matrices are not available
 *                     (on the server), or {@code null}
 */
public record AzBoneSocket(@Nullable String bone, @Nullable String locator, float offsetX, float offsetY, float offsetZ,
		float rotationX, float rotationY, float rotationZ, @Nullable String serverHitbox) {
}
