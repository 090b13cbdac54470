// Stand-in for Minecraft's PoseStack (host type, not available here): a real stack of pose and normal matrices on JOML.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * A stack of transforms; the top entry is the current one.
 */
public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    /**
     * A stack holding one identity entry.
     */
    public PoseStack() {
        poses.add(new Pose(new Matrix4f(), new Matrix3f()));
    }

    /**
     * Push: a copy of the current entry becomes the top.
     */
    public void m_85836_() {
        Pose top = poses.getLast();
        poses.addLast(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal)));
    }

    /**
     * Pop: drops the top entry.
     */
    public void m_85849_() {
        poses.removeLast();
    }

    /**
     * Translates the current pose.
     */
    public void m_252880_(float x, float y, float z) {
        poses.getLast().pose.translate(x, y, z);
    }

    /**
     * Scales the current pose; the normal matrix gets the inverse scale (only the sign for a uniform scale).
     */
    public void m_85841_(float x, float y, float z) {
        Pose top = poses.getLast();
        top.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0) {
                top.normal.scale(-1);
            }
        } else {
            // Unlike Minecraft, which also multiplies these factors by the inverse cube root of
            // their product, the normal matrix here is not renormalized.
            top.normal.scale(1 / x, 1 / y, 1 / z);
        }
    }

    /**
     * Multiplies the current entry by a rotation.
     */
    public void m_252781_(Quaternionf rotation) {
        Pose top = poses.getLast();
        top.pose.rotate(rotation);
        top.normal.rotate(rotation);
    }

    /**
     * The top entry.
     */
    public Pose m_85850_() {
        return poses.getLast();
    }

    /**
     * One entry: a pose matrix and the matching normal matrix.
     */
    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        /**
         * The pose matrix.
         */
        public Matrix4f m_252922_() {
            return pose;
        }

        /**
         * The normal matrix.
         */
        public Matrix3f m_252943_() {
            return normal;
        }
    }
}
