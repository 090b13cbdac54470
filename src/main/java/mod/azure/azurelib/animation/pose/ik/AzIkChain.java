/*
 * Builds an inverse-kinematics pose modifier from a list of bone names, an effector offset on the
 * last bone, a target and an optional solver, and runs it each time a pose is evaluated. apply
 * gets the bone chain from the per-context ChainState cache and measures the effector. It then
 * asks the target for a goal point given that effector position, runs the solver with the
 * constraints and finally applies the chain. The builder is the only way to construct it, and
 * build fails if no target was set.
 */
package mod.azure.azurelib.animation.pose.ik;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import mod.azure.azurelib.animation.pose.AzBoneChain;
import mod.azure.azurelib.animation.pose.AzBoneConstraint;
import mod.azure.azurelib.animation.pose.AzPoseContext;
import mod.azure.azurelib.animation.pose.AzPoseModifier;

import org.joml.Vector3f;

public final class AzIkChain<T> implements AzPoseModifier<T> {
    private final String[] bones;
    private final AzIkEffector effector;
    private final AzIkSolver solver;
    private final AzIkTarget<T> target;
    private final List<AzBoneConstraint> constraints;
    /**
     * Scratch vectors reused on every apply call: effectorPos is filled before the target reads
     * it, and targetPos is written by the target before the solver reads it.
     */
    private final Vector3f effectorPos = new Vector3f();
    private final Vector3f targetPos = new Vector3f();

    private AzIkChain(Builder<T> builder) {
        this.bones = builder.bones;
        this.effector = builder.effector;
        // With no solver set, three-bone chains (root, mid joint, tip) and two-bone chains with a set effector get the
        // analytic solver; others, such as a two-bone chain whose tip is the last pivot, fall back to CCD
        this.solver = builder.solver != null ? builder.solver
                : this.bones.length == 3 || this.bones.length == 2 && !this.effector.equals(AzIkEffector.PIVOT)
                        ? AzIkSolvers.twoBone() : AzIkSolvers.ccd(10, 0.1F);
        // A builder that never received target() fails here with a NullPointerException at build
        // time.
        this.target = Objects.requireNonNull(builder.target, "target");
        // Copies the constraints so later builder calls do not change this chain; solvers run them
        // in the order they were added.
        this.constraints = List.copyOf(builder.constraints);
    }

    public static <T> Builder<T> builder(String... bones) {
        return new Builder<>(bones);
    }

    @Override
    public void apply(AzPoseContext<T> pose) {
        var chain = ChainState.of(pose, this.bones);
        if (chain == null) {
            return;
        }
        chain.reset();
        // The effector is measured after reset and before the target resolves, because targets
        // such as the ground target use the effector position to find their point.
        this.effector.position(chain, this.effectorPos);
        // A target that returns false, for example a ground target whose ray hits nothing, skips
        // both solving and chain.apply() for this call.
        if (!this.target.resolve(pose, this.effectorPos, this.targetPos)) {
            return;
        }
        this.solver.solve(chain, this.effector, this.targetPos, this.constraints);
        chain.apply();
    }

    public static final class Builder<T> {
        private final String[] bones;
        private AzIkEffector effector = AzIkEffector.PIVOT;
        private AzIkSolver solver;
        private AzIkTarget<T> target;
        private final List<AzBoneConstraint> constraints = new ArrayList<>();

        private Builder(String[] bones) {
            if (bones.length == 0) {
                throw new IllegalArgumentException("An IK chain needs at least one bone");
            }
            // Cloned so later changes to the caller's array do not alter the chain.
            this.bones = bones.clone();
        }

        public Builder<T> effector(float x, float y, float z) {
            this.effector = new AzIkEffector(x, y, z);
            return this;
        }

        public Builder<T> solver(AzIkSolver solver) {
            this.solver = Objects.requireNonNull(solver, "solver");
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

        public AzIkChain<T> build() {
            return new AzIkChain<>(this);
        }
    }

    // Caches the resolved chain per pose context; a failed resolve is remembered and not retried
    static final class ChainState {
        private AzBoneChain chain;
        private boolean failed;

        static AzBoneChain of(AzPoseContext<?> pose, String[] bones) {
            var state = pose.state(ChainState::new);
            if (state.chain == null && !state.failed) {
                state.chain = AzBoneChain.resolve(pose, bones);
                state.failed = state.chain == null;
            }
            return state.chain;
        }
    }
}
