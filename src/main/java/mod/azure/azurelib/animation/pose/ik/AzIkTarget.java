/*
 * Supplies a chain's goal point each frame, writing it into dest and returning false when there is
 * none; it also receives the effector's current position.
 */
package mod.azure.azurelib.animation.pose.ik;

import mod.azure.azurelib.animation.pose.AzPoseContext;

import org.joml.Vector3f;
import org.joml.Vector3fc;

@FunctionalInterface
public interface AzIkTarget<T> {
    boolean resolve(AzPoseContext<T> pose, Vector3fc effector, Vector3f dest);
}
