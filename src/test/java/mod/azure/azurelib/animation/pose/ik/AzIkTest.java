package mod.azure.azurelib.animation.pose.ik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import mod.azure.azurelib.animation.AzAnimator;
import mod.azure.azurelib.animation.pose.AzPoseModifier;
import mod.azure.azurelib.model.AzBakedModel;
import mod.azure.azurelib.model.AzBone;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/**
 * IK modifiers run through an animator frame on a small model: a turned body holding a bent leg (hip, knee, foot at
 * the entity's feet; each part 0.488 long), a neck and head, a four-bone tail a-b-c-d, a loose marker bone and a
 * straight leg hipL-kneeL-footL (each part one block long).
 */
class AzIkTest {

    /**
     * The 0.5 height sets the eye height used by the entity-eyes target: 0.85 × 0.5 = 0.425.
     */
    private static final EntityType<Entity> WALKER = new EntityType<>(new ResourceLocation("test", "walker"), 8, 0.6f, 0.5f);

    private static AzBakedModel model() {
        // The body's 0.5 Y rotation turns every bone under it, so solvers must work through the
        // parent's rotation.
        AzBone body = new AzBone(null, "body", 0, 12, 0, 0, 0.5f, 0);
        // Hip pivot (0, 12, 0) is 0.75 blocks up; knee at (0, 6, -5) makes each leg part √(36 +
        // 25) = √61 pixels, about 0.488 blocks.
        AzBone knee = new AzBone(new AzBone(body, "hip", 0, 12, 0, 0, 0, 0), "knee", 0, 6, -5, 0, 0, 0);
        new AzBone(knee, "foot", 0, 0, 0, 0, 0, 0);
        new AzBone(new AzBone(body, "neck", 0, 20, 0, 0, 0, 0), "head", 0, 24, 0, 0, 0, 0);
        AzBone a = new AzBone(null, "a", 0, 16, 8, 0, 0, 0);
        new AzBone(new AzBone(new AzBone(a, "b", 0, 12, 8, 0, 0, 0), "c", 0, 8, 8, 0, 0, 0), "d", 0, 4, 8, 0, 0, 0);
        // Pivots at Y 32, 16 and 0 make each part 16 pixels, one block; hipL sits at (0.25, 2, 0)
        // blocks.
        AzBone kneeL = new AzBone(new AzBone(null, "hipL", 4, 32, 0, 0, 0, 0), "kneeL", 4, 16, 0, 0, 0, 0);
        new AzBone(kneeL, "footL", 4, 0, 0, 0, 0, 0);
        return new AzBakedModel(List.of(body, a, new AzBone(null, "marker", 3, 4, 2, 0, 0, 0), kneeL.getParent()));
    }

    /** Runs one animator frame with the modifier on a fresh model and returns the model. */
    private static <T> AzBakedModel run(T animatable, AzPoseModifier<T> modifier) {
        AzBakedModel model = model();
        AzAnimator<Object, T> animator = new AzAnimator<>();
        animator.poseModifiers().add("ik", modifier);
        animator.animate(animatable, model, 0, 0f);
        return model;
    }

    /**
     * Rebuilds a bone's model-space matrix parent first: move to the pivot (pixels / 16), rotate Z
     * then Y then X, scale, move back.
     */
    private static Matrix4f world(AzBone bone) {
        Matrix4f m = bone.getParent() == null ? new Matrix4f() : world(bone.getParent());
        float px = bone.getPivotX() / 16f, py = bone.getPivotY() / 16f, pz = bone.getPivotZ() / 16f;
        var r = bone.getRotation();
        return m.translate(px, py, pz).rotateZYX(r.z(), r.y(), r.x()).scale(bone.getScale()).translate(-px, -py, -pz);
    }

    /** The bone's pivot in model space (blocks), after the frame. */
    private static Vector3f joint(AzBakedModel model, String name) {
        AzBone bone = model.getBoneOrNull(name);
        return world(bone).transformPosition(bone.getPivotX() / 16f, bone.getPivotY() / 16f, bone.getPivotZ() / 16f, new Vector3f());
    }

    private static AzIkChain<Object> leg(AzIkTarget<Object> target) {
        return AzIkChain.builder("hip", "knee", "foot").target(target).build();
    }

    private static void assertNear(Vector3f expected, Vector3f actual, float tolerance) {
        assertTrue(expected.distance(actual) <= tolerance, () -> "expected " + expected + " but was " + actual);
    }

    private static LivingEntity walker(Level level, double x, double y, double z, float bodyYaw) {
        LivingEntity entity = new LivingEntity(WALKER, level);
        entity.m_20343_(x, y, z);
        entity.f_19854_ = x;
        entity.f_19855_ = y;
        entity.f_19856_ = z;
        entity.f_20883_ = entity.f_20884_ = bodyYaw;
        return entity;
    }

    @Test
    void twoBoneReachesStretchesAndBendsToThePole() {
        Vector3f hip = new Vector3f(0, 0.75f, 0);
        // A model target of (3, 4, 2) pixels lands at (-3/16, 4/16, 2/16) in this pivot space: its
        // X is mirrored.
        assertNear(new Vector3f(-3 / 16f, 4 / 16f, 2 / 16f), joint(run(new Object(), leg(AzIkTargets.model(3, 4, 2))), "foot"), 0.001f);

        // Out of reach: the leg stretches (all but the solver's 1e-4 margin) from the hip towards the target.
        AzBakedModel far = run(new Object(), leg(AzIkTargets.model(0, -20, 10)));
        // Target (0, -20, 10) pixels is about 2.1 blocks from the hip, far past the 0.976 reach of
        // both parts.
        Vector3f toTarget = new Vector3f(0, -1.25f, 10 / 16f).sub(hip).normalize();
        float part = (float) Math.sqrt(61) / 16f;
        assertNear(new Vector3f(toTarget).mul(part), joint(far, "knee").sub(hip), 0.01f);
        assertNear(new Vector3f(toTarget).mul(2 * part), joint(far, "foot").sub(hip), 0.001f);

        for (float side : new float[] {10, -10}) {
            // A pole at Z +10 or -10 pixels picks the side the knee bends toward; the target two
            // pixels up is well within reach.
            var solver = AzIkSolvers.twoBone().pole(0, 6, side);
            AzBakedModel bent = run(new Object(), AzIkChain.builder("hip", "knee", "foot").solver(solver).target(AzIkTargets.model(0, 2, 0)).build());
            assertNear(new Vector3f(0, 2 / 16f, 0), joint(bent, "foot"), 0.001f);
            assertTrue(joint(bent, "knee").z * side > 0.05f, "knee bends to the pole's side " + side);
        }
    }

    @Test
    void ccdBringsAFourBoneChainWithinItsTolerance() {
        var chain = AzIkChain.builder("a", "b", "c", "d").effector(0, -4, 0).target(AzIkTargets.model(4, 8, 3)).build();
        AzBakedModel model = run(new Object(), chain);
        // The effector is 4 pixels below d's pivot, along d.
        Vector3f tip = world(model.getBoneOrNull("d")).transformPosition(0, 0, 8 / 16f, new Vector3f());
        // The tolerance is one tenth of a pixel.
        assertNear(new Vector3f(-4 / 16f, 8 / 16f, 3 / 16f), tip, 0.1f / 16f);

        // A default two-bone chain ends at the knee's pivot, so the hip turns to point it at the target.
        Vector3f hip = new Vector3f(0, 0.75f, 0);
        AzBakedModel leg = run(new Object(), AzIkChain.builder("hip", "knee").target(AzIkTargets.model(3, 4, 2)).build());
        // Same mirrored-X target as in the leg test, measured from the 0.75-block hip.
        Vector3f toTarget = new Vector3f(-3 / 16f, 4 / 16f, 2 / 16f).sub(hip).normalize();
        assertNear(toTarget.mul((float) Math.sqrt(61) / 16f), joint(leg, "knee").sub(hip), 0.01f);

        // With the foot as its effector, a two-bone leg bends its knee to put the foot on a target below the hip.
        AzBakedModel straight = run(new Object(), AzIkChain.builder("hipL", "kneeL").effector(0, -16, 0).target(AzIkTargets.model(-4, 8, 0)).build());
        assertNear(new Vector3f(0.25f, 0.5f, 0), joint(straight, "footL"), 0.001f);
    }

    @Test
    void lookAtTurnsTheLastBoneForwardOntoTheTarget() {
        var lookAt = AzLookAt.builder("neck", "head").target(AzIkTargets.model(6, 28, -10)).build();
        AzBakedModel model = run(new Object(), lookAt);
        // The head's forward is -Z in its own frame.
        Vector3f forward = world(model.getBoneOrNull("head")).transformDirection(0, 0, -1, new Vector3f()).normalize();
        // The model target's X is mirrored here as well: (-6/16, 28/16, -10/16).
        Vector3f toTarget = new Vector3f(-6 / 16f, 28 / 16f, -10 / 16f).sub(joint(model, "head")).normalize();
        assertNear(toTarget, forward, 0.001f);
    }

    @Test
    void constraintClampsEveryBoneAfterTheSolve() {
        var chain = AzIkChain.builder("a", "b", "c", "d")
            .target(AzIkTargets.model(0, 16, -12))
            .constraint((bone, rotation) -> rotation.x = Math.max(-0.2f, Math.min(0.2f, rotation.x)))
            .build();
        AzBakedModel model = run(new Object(), chain);
        float largest = 0;
        for (String name : new String[] {"a", "b", "c", "d"}) {
            float x = model.getBoneOrNull(name).getRotation().x();
            assertTrue(Math.abs(x) <= 0.2f + 1e-6f, name + " x " + x);
            largest = Math.max(largest, Math.abs(x));
        }
        // The target asks for more than the limit, so the constraint really bit.
        assertEquals(0.2f, largest, 1e-4f);
    }

    @Test
    void aChainWithAMissingOrMisorderedBoneChangesNothing() {
        // "nope" is not in the model, and foot-before-hip runs against the hierarchy; neither
        // chain may move hip, knee or foot off bind.
        for (String[] bones : new String[][] {{"hip", "nope"}, {"foot", "hip"}}) {
            AzBakedModel model = run(new Object(), AzIkChain.builder(bones).target(AzIkTargets.model(3, 4, 2)).build());
            for (String name : new String[] {"hip", "knee", "foot"}) {
                AzBone bone = model.getBoneOrNull(name);
                assertEquals(bone.getBindRotation(), bone.getRotation());
            }
        }
    }

    @Test
    void boneAndWorldTargetsLandInModelSpace() {
        Vector3f marker = new Vector3f(3 / 16f, 4 / 16f, 2 / 16f);
        assertNear(marker, joint(run(new Object(), leg(AzIkTargets.bone("marker"))), "foot"), 0.001f);

        // Body yaw 90: model (x, y, z) lies at world origin + (z, y, -x).
        LivingEntity entity = walker(new Level(true), 10, 64, -5, 90);
        var chain = AzIkChain.<LivingEntity>builder("hip", "knee", "foot")
            .target(AzIkTargets.world((e, partialTick) -> new Vec3(10 + 2 / 16.0, 64 + 4 / 16.0, -5 + 3 / 16.0)))
            .build();
        assertNear(new Vector3f(-3 / 16f, 4 / 16f, 2 / 16f), joint(run(entity, chain), "foot"), 0.001f);
    }

    @Test
    void entityEyesTargetIsGoneOnceTheEntityIsRemoved() {
        Level level = new Level(true);
        LivingEntity entity = walker(level, 0, 0, 0, 0);
        Entity other = new Entity(WALKER, level);
        // The other entity stands at (0.1, 0, -0.2); mirrored in X and Z with the eyes at 0.425,
        // that gives the expected foot.
        other.m_20343_(0.1, 0, -0.2);
        other.f_19854_ = 0.1;
        other.f_19856_ = -0.2;
        var chain = AzIkChain.<LivingEntity>builder("hip", "knee", "foot").target(AzIkTargets.entityEyes(e -> other)).build();
        // Yaw 0 mirrors X and Z; the eyes sit at 0.85 of the 0.5 height.
        assertNear(new Vector3f(-0.1f, 0.425f, 0.2f), joint(run(entity, chain), "foot"), 0.001f);

        // Once removed, the target yields nothing and the foot stays where a fresh, unsolved model
        // has it.
        other.removed = true;
        assertNear(joint(model(), "foot"), joint(run(entity, chain), "foot"), 1e-6f);
    }

    @Test
    void groundTargetBringsALiftedFootDownOntoTheBlock() {
        Level level = new Level(true);
        // The block fills y 63 to 64, so its top is 0.2 below the walker at 64.2.
        level.addSolidBlock(0, 63, 0);
        // The foot rests at the entity's feet, 0.2 above the block top (y 64).
        LivingEntity entity = walker(level, 0.5, 64.2, 0.5, 0);
        var chain = AzIkChain.<LivingEntity>builder("hip", "knee", "foot").target(AzIkTargets.ground(0.5f, 1f)).build();

        // With m_6853_(true) the foot is brought down 0.2 onto the block top.
        entity.m_6853_(true);
        assertNear(new Vector3f(0, -0.2f, 0), joint(run(entity, chain), "foot"), 0.001f);

        // With m_6853_(false) the target yields nothing and the foot stays at the model's rest
        // position.
        entity.m_6853_(false);
        assertNear(new Vector3f(), joint(run(entity, chain), "foot"), 1e-6f);
    }
}
