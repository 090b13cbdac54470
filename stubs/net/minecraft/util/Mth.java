// Stand-in for Minecraft's Mth (host type, not available here): the math helpers the mod calls.
package net.minecraft.util;

/** Math helpers. */
public final class Mth {

    private Mth() {
    }

    /** Linear interpolation from {@code a} to {@code b}. */
    public static float m_14179_(float delta, float a, float b) {
        return a + delta * (b - a);
    }

    /** Angle interpolation in degrees along the shorter way: {@code a + delta * wrapDegrees(b - a)}. */
    public static float m_14189_(float delta, float a, float b) {
        return a + delta * m_14177_(b - a);
    }

    /** Clamps {@code value} into [min, max]. */
    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** Clamps {@code value} into [min, max]. */
    public static double m_14008_(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    /** Wraps an angle in degrees into [-180, 180). */
    public static float m_14177_(float degrees) {
        var wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }
}
