/*
 * Turns a chain of bones so a chosen forward direction on the last bone points at a target,
 * sharing the turn among the bones from root to last. It uses AzIkChain's ChainState cache and
 * passes the last bone's joint position to the target as the effector. For each bone it aims a
 * point straight ahead of the head, at the target's distance, onto the target itself.
 */
package mod.azure.azurelib.animation.pose.ik;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import mod.azure.azurelib.animation.pose.AzBoneConstraint;
import mod.azure.azurelib.animation.pose.AzPoseContext;
import mod.azure.azurelib.animation.pose.AzPoseModifier;

import org.joml.Vector3f;

public final class AzLookAt<T> implements AzPoseModifier<T> {
    private final String[] bones;
    private final float forwardX;
    private final float forwardY;
    private final float forwardZ;
    private final AzIkTarget<T> target;
    private final List<AzBoneConstraint> constraints;
    private final Vector3f head = new Vector3f();
    private final Vector3f forward = new Vector3f();
    private final Vector3f aimPoint = new Vector3f();
    private final Vector3f targetPos = new Vector3f();

    private AzLookAt(Builder<T> builder) {
        this.bones = builder.bones;
        this.forwardX = builder.forwardX;
        this.forwardY = builder.forwardY;
        this.forwardZ = builder.forwardZ;
        this.target = Objects.requireNonNull(builder.target, "target");
        this.constraints = List.copyOf(builder.constraints);
    }

    public static <T> Builder<T> builder(String... bones) {
        return new Builder<>(bones);
    }

    @Override
    public void apply(AzPoseContext<T> pose) {
        var chain = AzIkChain.ChainState.of(pose, this.bones);
        if (chain == null) {
            return;
        }
        chain.reset();
        int last = chain.size() - 1;
        chain.joint(last, this.head);
        if (!this.target.resolve(pose, this.head, this.targetPos)) {
            return;
        }
        // Spread the rotation over the chain, each bone taking an equal share of what remains
        for (int i = 0; i <= last; i++) {
            chain.joint(last, this.head);
            // Head and forward are re-read on each pass because earlier bones have already turned
            // the head.
            chain.directionOnBone(last, this.forwardX, this.forwardY, this.forwardZ, this.forward);
            float distance = this.head.distance(this.targetPos);
            if (distance < 1e-4f) {
                // A target at the head leaves no direction to face; this returns at once, before
                // chain.apply().
                return;
            }
            // aimPoint lies along the current forward direction at the target's distance, so
            // aiming it onto the target turns the forward direction towards the target.
            this.aimPoint.set(this.forward).mul(distance).add(this.head);
            // With three bones the weights are 1/3, 1/2 and 1, so the last bone takes all that is
            // left.
            chain.aim(i, this.aimPoint, this.targetPos, 1f / (last - i + 1));
            AzIkSolvers.applyConstraints(chain, i, this.constraints);
        }
        chain.apply();
    }

    public static final class Builder<T> {
        private final String[] bones;
        private float forwardX = 0f;
        private float forwardY = 0f;
        /**
         * Default forward is (0, 0, -1), passed to directionOnBone on the last bone.
         */
        private float forwardZ = -1f;
        private AzIkTarget<T> target;
        private final List<AzBoneConstraint> constraints = new ArrayList<>();

        private Builder(String[] bones) {
            if (bones.length == 0) {
                throw new IllegalArgumentException("A look-at needs at least one bone");
            }
            this.bones = bones.clone();
        }

        public Builder<T> forward(float x, float y, float z) {
            this.forwardX = x;
            this.forwardY = y;
            this.forwardZ = z;
            return this;
        }

        public Builder<T> target(AzIkTarget<T> target) {
            this.target = Objects.requireNonNull(target, "target");
            return this;
        }

        public Builder<T> constraint(AzBoneConstraint... constraints) {
            this.constraints.addAll(List.of(constraints));
            return this;
        }

        public AzLookAt<T> build() {
            return new AzLookAt<>(this);
        }
    }
}
