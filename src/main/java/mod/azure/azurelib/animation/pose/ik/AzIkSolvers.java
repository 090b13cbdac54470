/*
 * Provides two IK solvers: an iterative cyclic-coordinate-descent solver for chains of any length
 * and an analytic two-bone solver with an optional pole. Both move bones only through AzBoneChain
 * calls such as aim and rotateAround. After each bone moves, they run every constraint on that
 * bone through applyConstraints. Each solver instance reuses scratch vectors between calls.
 */
package mod.azure.azurelib.animation.pose.ik;

import static java.lang.Math.abs;
import static java.lang.Math.acos;
import static java.lang.Math.atan2;
import static java.lang.Math.sqrt;

import java.util.List;

import mod.azure.azurelib.animation.pose.AzBoneChain;
import mod.azure.azurelib.animation.pose.AzBoneConstraint;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class AzIkSolvers {
    private AzIkSolvers() {}

    public static TwoBone twoBone() {
        return new TwoBone();
    }

    public static AzIkSolver ccd(int iterations, float tolerance) {
        if (iterations < 1) {
            throw new IllegalArgumentException("iterations must be at least 1");
        }
        // Tolerance is given in model pixels; convert to blocks and square it
        var toleranceSq = tolerance / 16f * (tolerance / 16f);
        var effectorPos = new Vector3f();
        return (chain, effector, target, constraints) -> {
            // Runs at most iterations passes, aiming bones from the last one back to the root, and
            // stops early once the effector is within tolerance; the effector is re-measured
            // before each aim because earlier rotations moved it.
            for (int iteration = 0; iteration < iterations; iteration++) {
                for (int i = chain.size() - 1; i >= 0; i--) {
                    chain.aim(i, effector.position(chain, effectorPos), target, 1f);
                    applyConstraints(chain, i, constraints);
                }
                if (effector.position(chain, effectorPos).distanceSquared(target) <= toleranceSq) {
                    return;
                }
            }
        };
    }

    static void applyConstraints(AzBoneChain chain, int index, List<AzBoneConstraint> constraints) {
        int n = constraints.size();
        for (int i = 0; i < n; i++) {
            chain.constrain(index, constraints.get(i));
        }
    }

    public static final class TwoBone implements AzIkSolver {
        private boolean hasPole;
        private float poleX;
        private float poleY;
        private float poleZ;
        private final Vector3f rootPos = new Vector3f();
        private final Vector3f midPos = new Vector3f();
        private final Vector3f tipPos = new Vector3f();
        private final Vector3f axis = new Vector3f();

        private TwoBone() {}

        public TwoBone pole(float x, float y, float z) {
            this.hasPole = true;
            // Converts the pole from model pixels to blocks with x negated, as AzIkTargets.model
            // does; pole(8, 16, 0) gives (-0.5, 1, 0).
            this.poleX = -x / 16f;
            this.poleY = y / 16f;
            this.poleZ = z / 16f;
            return this;
        }

        @Override
        public void solve(AzBoneChain chain, AzIkEffector effector, Vector3fc target, List<AzBoneConstraint> constraints) {
            if (chain.size() < 2) {
                return;
            }
            // Joint 0 is the root, joint 1 the mid joint, and the tip is the effector on the last
            // bone, so a three-bone chain reaches to the third bone's effector.
            chain.joint(0, this.rootPos);
            chain.joint(1, this.midPos);
            effector.position(chain, this.tipPos);
            float upper = this.rootPos.distance(this.midPos);
            float lower = this.midPos.distance(this.tipPos);
            // A zero-length segment gives no triangle to solve, so the pose is left unchanged.
            if (upper < 1e-5f || lower < 1e-5f) {
                return;
            }
            // Reach is kept just inside the span the two segments can cover so the cosine below
            // stays valid; with both segments 1 and the target 3 away, reach becomes 1.9999 and
            // the desired elbow angle about 178.9 degrees.
            float reach = clamp(this.rootPos.distance(target), abs(upper - lower) + 1e-4f, upper + lower - 1e-4f);
            float ux = this.rootPos.x - this.midPos.x; float uy = this.rootPos.y - this.midPos.y; float uz = this.rootPos.z - this.midPos.z;
            float vx = this.tipPos.x - this.midPos.x; float vy = this.tipPos.y - this.midPos.y; float vz = this.tipPos.z - this.midPos.z;
            // Bend axis: normal of the plane through root, mid joint and tip
            float nx = uy * vz - uz * vy;
            float ny = uz * vx - ux * vz;
            float nz = ux * vy - uy * vx;
            float nLen = (float) sqrt(nx * nx + ny * ny + nz * nz);
            // Root, mid joint and tip lie on one line, so the cross product vanishes; bone 0's
            // local x direction serves as the bend axis instead.
            if (nLen < 1e-6f) {
                chain.directionOnBone(0, 1f, 0f, 0f, this.axis);
                nx = this.axis.x; ny = this.axis.y; nz = this.axis.z; nLen = 1f;
            }
            // Law of cosines gives the elbow angle needed to reach the target distance
            float current = (float) acos(clamp((ux * vx + uy * vy + uz * vz) / (upper * lower), -1f, 1f));
            float desired = (float) acos(clamp((upper * upper + lower * lower - reach * reach) / (2f * upper * lower), -1f, 1f));
            // Bends only the mid bone by the change in elbow angle, then aims the root bone so the
            // moved tip points at the target.
            chain.rotateAround(1, nx / nLen, ny / nLen, nz / nLen, desired - current);
            applyConstraints(chain, 1, constraints);
            chain.aim(0, effector.position(chain, this.tipPos), target, 1f);
            applyConstraints(chain, 0, constraints);
            if (this.hasPole) {
                twistTowardsPole(chain, target, constraints);
            }
        }

        // Rotates the chain around the root-to-target axis so the mid joint points towards the pole
        private void twistTowardsPole(AzBoneChain chain, Vector3fc target, List<AzBoneConstraint> constraints) {
            // Joints are read again because the bend and aim have moved them.
            chain.joint(0, this.rootPos);
            chain.joint(1, this.midPos);
            // k becomes the unit root-to-target axis; the root-to-mid and root-to-pole vectors are
            // then projected onto the plane normal to k.
            float kx = target.x() - this.rootPos.x;
            float ky = target.y() - this.rootPos.y;
            float kz = target.z() - this.rootPos.z;
            float kLen = (float) sqrt(kx * kx + ky * ky + kz * kz);
            if (kLen < 1e-5f) {
                return;
            }
            kx /= kLen;
            ky /= kLen;
            kz /= kLen;
            float bx = this.midPos.x - this.rootPos.x, by = this.midPos.y - this.rootPos.y, bz = this.midPos.z - this.rootPos.z;
            float bd = bx * kx + by * ky + bz * kz;
            bx -= kx * bd;
            by -= ky * bd;
            bz -= kz * bd;
            float px = this.poleX - this.rootPos.x, py = this.poleY - this.rootPos.y, pz = this.poleZ - this.rootPos.z;
            float pd = px * kx + py * ky + pz * kz;
            px -= kx * pd;
            py -= ky * pd;
            pz -= kz * pd;
            // With the mid joint or the pole on the axis there is no direction to turn towards.
            if (bx * bx + by * by + bz * bz < 1e-10f || px * px + py * py + pz * pz < 1e-10f) {
                return;
            }
            float cx = by * pz - bz * py;
            float cy = bz * px - bx * pz;
            float cz = bx * py - by * px;
            // Signed angle from the mid-joint direction to the pole direction about k, between -pi
            // and pi.
            float angle = (float) atan2(cx * kx + cy * ky + cz * kz, bx * px + by * py + bz * pz);
            chain.rotateAround(0, kx, ky, kz, angle);
            applyConstraints(chain, 0, constraints);
        }

        private static float clamp(float value, float min, float max) {
            return value < min ? min : Math.min(value, max);
        }
    }
}
