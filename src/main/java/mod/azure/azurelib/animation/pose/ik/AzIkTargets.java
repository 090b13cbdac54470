/*
 * Provides ready-made IK targets: a fixed model point, a point on another bone, a world position
 * converted into model space, a point taken from another entity, and a ground point found by a
 * downward block ray. The world-based targets convert through an AzEntityModelSpace, which
 * defaults to AzEntityModelSpace.DEFAULT.
 */
package mod.azure.azurelib.animation.pose.ik;

import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;

import mod.azure.azurelib.animation.pose.AzBoneChain;
import mod.azure.azurelib.animation.pose.AzEntityModelSpace;
import mod.azure.azurelib.model.AzBakedModel;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class AzIkTargets {
    private AzIkTargets() {}

    public static <T> AzIkTarget<T> model(float x, float y, float z) {
        return (pose, effector, dest) -> {
            // Pixels to blocks with x negated; model(8, 0, 16) gives (-0.5, 0, 1).
            dest.set(-x / 16f, y / 16f, z / 16f);
            return true;
        };
    }

    public static <T> AzIkTarget<T> bone(String boneName) {
        return bone(boneName, 0f, 0f, 0f);
    }

    public static <T> AzIkTarget<T> bone(String boneName, float x, float y, float z) {
        Objects.requireNonNull(boneName, "boneName");
        // A fresh key for each created target, so each one keeps its own BoneLookup in the
        // animation context's attachments.
        Object key = new Object();
        return (pose, effector, dest) -> {
            var lookup = (BoneLookup) pose.animationContext().attachments()
                    .computeIfAbsent(key, k -> new BoneLookup());
            AzBakedModel model = pose.animationContext().boneCache().getBakedModel();
            // Re-resolve the bone whenever the baked model changes
            if (lookup.model != model) {
                lookup.model = model;
                lookup.chain = AzBoneChain.resolve(pose, boneName);
            }
            // A bone that failed to resolve stays unresolved, and the target returns false, until
            // the baked model instance changes.
            if (lookup.chain == null) {
                return false;
            }
            // Resets the one-bone chain before reading the point, as AzIkChain does before
            // measuring.
            lookup.chain.reset();
            lookup.chain.pointOnBone(0, x, y, z, dest);
            return true;
        };
    }

    private static final class BoneLookup {
        private AzBakedModel model;
        private AzBoneChain chain;
    }

    public static <T extends Entity> AzIkTarget<T> world(BiFunction<T, Float, Vec3> position) {
        return world(position, AzEntityModelSpace.DEFAULT);
    }

    public static <T extends Entity> AzIkTarget<T> world(BiFunction<T, Float, Vec3> position, AzEntityModelSpace space) {
        Objects.requireNonNull(position, "position");
        Objects.requireNonNull(space, "space");
        return (pose, effector, dest) -> {
            T entity = pose.animatable();
            Vec3 world = position.apply(entity, pose.partialTick());
            // A position function may return null to mean no target this frame.
            if (world == null) {
                return false;
            }
            space.worldToModel(entity, pose.partialTick(), world.f_82479_, world.f_82480_, world.f_82481_, dest);
            return true;
        };
    }

    public static <T extends Entity> AzIkTarget<T> entityEyes(Function<T, Entity> lookTarget) {
        Objects.requireNonNull(lookTarget, "lookTarget");
        return world((entity, partialTick) -> {
            Entity other = lookTarget.apply(entity);
            // Yields null, and so no target, when there is no look target or other.m_213877_() is
            // true; otherwise it yields other.m_20299_ at the same partial tick.
            return other == null || other.m_213877_() ? null : other.m_20299_(partialTick);
        });
    }

    public static <T extends Entity> AzIkTarget<T> ground(float maxStepUp, float maxStepDown) {
        return ground(maxStepUp, maxStepDown, AzEntityModelSpace.DEFAULT);
    }

    public static <T extends Entity> AzIkTarget<T> ground(float maxStepUp, float maxStepDown, AzEntityModelSpace space) {
        Objects.requireNonNull(space, "space");
        return (pose, effector, dest) -> {
            T entity = pose.animatable();
            // No target while entity.m_20096_() is false.
            if (!entity.m_20096_()) {
                return false;
            }
            float partialTick = pose.partialTick();
            // Cast a ray straight down through the foot position to find the ground below it
            Vec3 foot = space.modelToWorld(entity, partialTick, effector);
            Vec3 from = new Vec3(foot.f_82479_, foot.f_82480_ + maxStepUp, foot.f_82481_);
            Vec3 to = new Vec3(foot.f_82479_, foot.f_82480_ - maxStepDown, foot.f_82481_);
            // The ray runs from maxStepUp above the foot to maxStepDown below it, against block
            // collider shapes and ignoring fluids.
            BlockHitResult hit = entity.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
            if (hit.m_6662_() != HitResult.Type.BLOCK) {
                return false;
            }
            // Shifts the foot by the hit's f_82480_ offset from the entity's interpolated position
            // rather than snapping it to the hit: with the entity at 64.0, a hit at 65.0 and the
            // foot at 64.2, the target is at 65.2.
            double groundOffset = hit.m_82450_().f_82480_ - entity.m_20318_(partialTick).f_82480_;
            space.worldToModel(entity, partialTick, foot.f_82479_, foot.f_82480_ + groundOffset, foot.f_82481_, dest);
            return true;
        };
    }
}
