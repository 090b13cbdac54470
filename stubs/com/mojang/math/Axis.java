// Stand-in for Mojang's Axis (host type, not available here): rotations about the positive X, Y and Z axes.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis. */
@FunctionalInterface
public interface Axis {

    /** Positive X. */
    Axis f_252529_ = degrees -> new Quaternionf().rotationX((float) Math.toRadians(degrees));
    /** Positive Y. */
    Axis f_252436_ = degrees -> new Quaternionf().rotationY((float) Math.toRadians(degrees));
    /** Positive Z. */
    Axis f_252403_ = degrees -> new Quaternionf().rotationZ((float) Math.toRadians(degrees));

    /** Rotation by {@code degrees} about this axis. */
    Quaternionf m_252977_(float degrees);
}
