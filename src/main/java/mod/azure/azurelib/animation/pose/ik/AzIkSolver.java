/*
 * Defines the single step that moves a resolved bone chain so the effector reaches the target
 * point, applying the listed constraints as it goes.
 */
package mod.azure.azurelib.animation.pose.ik;

import java.util.List;

import mod.azure.azurelib.animation.pose.AzBoneChain;
import mod.azure.azurelib.animation.pose.AzBoneConstraint;

import org.joml.Vector3fc;

@FunctionalInterface
public interface AzIkSolver {
    void solve(AzBoneChain chain, AzIkEffector effector, Vector3fc target, List<AzBoneConstraint> constraints);
}
