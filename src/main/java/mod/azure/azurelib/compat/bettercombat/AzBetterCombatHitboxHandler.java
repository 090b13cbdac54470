package mod.azure.azurelib.compat.bettercombat;

import java.util.List;

import mod.azure.azurelib.hitbox.AzHitboxHit;
import mod.azure.azurelib.hitbox.AzHitboxRole;
import mod.azure.azurelib.hitbox.AzHitboxes;
import mod.azure.azurelib.hitbox.AzOrientedBox;

import net.bettercombat.client.collision.OrientedBoundingBox;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Better Combat compatibility for bone-aware entity hitboxes: finds the combat hitbox of a target that an attack
 * volume intersects.
 */
public final class AzBetterCombatHitboxHandler {

    /**
     * Cross products of nearly parallel axes have near-zero length; such axes give no usable
     * projection and are skipped.
     */
    private static final double EPSILON = 1e-12;

    private AzBetterCombatHitboxHandler() {}

    /**
     * Returns the first active combat hitbox of {@code target} that intersects {@code attackVolume}, or
     * {@code null} for a miss.
     */
    public static @Nullable AzHitboxHit findHit(Entity target, AzOrientedBox attackVolume) {
        // Hitboxes are tested in the order returned, and the first overlap wins even if others
        // also intersect.
        for (AzHitboxHit hit : combatHitboxes(target)) if (attackVolume.intersects(hit.box())) return hit;
        return null;
    }

    /**
     * Same as {@link #findHit(Entity, AzOrientedBox)}, but for Better Combat's own oriented bounding box.
     */
    public static @Nullable AzHitboxHit findHit(Entity target, OrientedBoundingBox attackVolume) {
        for (AzHitboxHit hit : combatHitboxes(target)) if (intersects(attackVolume, hit.box())) return hit;
        return null;
    }

    private static List<AzHitboxHit> combatHitboxes(Entity entity) {
        return AzHitboxes.getActiveHitboxes(entity, hitbox -> hitbox.role() == AzHitboxRole.COMBAT);
    }

    // Separating axis test over both boxes' axes and their pairwise cross products.
    private static boolean intersects(OrientedBoundingBox attack, AzOrientedBox target) {
        Vec3[] a = attack.vertices;
        Vec3[] b = target.corners();
        // Without vertices the attack box cannot be projected, so it counts as a miss.
        if (a == null) return false;
        Vec3[] axesA = { attack.axisX, attack.axisY, attack.axisZ };
        Vec3[] axesB = { target.axisX(), target.axisY(), target.axisZ() };
        for (Vec3 axis : axesA) if (separated(a, b, axis)) return false;
        for (Vec3 axis : axesB) if (separated(a, b, axis)) return false;
        for (Vec3 axisA : axesA) for (Vec3 axisB : axesB)
            if (separated(a, b, axisA.m_82537_(axisB))) return false;
        return true;
    }

    private static boolean separated(Vec3[] a, Vec3[] b, Vec3 axis) {
        // Returning false here means the axis cannot prove separation, not that the boxes touch.
        if (axis.m_82556_() < EPSILON) return false;
        double minA = Double.POSITIVE_INFINITY, maxA = Double.NEGATIVE_INFINITY;
        double minB = Double.POSITIVE_INFINITY, maxB = Double.NEGATIVE_INFINITY;
        for (Vec3 vertex : a) {
            double projection = vertex.m_82526_(axis);
            minA = Math.min(minA, projection);
            maxA = Math.max(maxA, projection);
        }
        for (Vec3 vertex : b) {
            double projection = vertex.m_82526_(axis);
            minB = Math.min(minB, projection);
            maxB = Math.max(maxB, projection);
        }
        // Strict comparisons mean touching intervals, for example [0,1] and [1,2], count as
        // overlapping.
        return maxA < minB || maxB < minA;
    }
}
