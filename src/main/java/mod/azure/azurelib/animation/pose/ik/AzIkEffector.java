/*
 * Holds an offset on a chain's last bone and turns it into a position through pointOnBone; PIVOT
 * is the zero offset used by default.
 */
package mod.azure.azurelib.animation.pose.ik;

import mod.azure.azurelib.animation.pose.AzBoneChain;

import org.joml.Vector3f;

public record AzIkEffector(float x, float y, float z) {

    public static final AzIkEffector PIVOT = new AzIkEffector(0f, 0f, 0f);

    public Vector3f position(AzBoneChain chain, Vector3f dest) {
        return chain.pointOnBone(chain.size() - 1, this.x, this.y, this.z, dest);
    }
}
