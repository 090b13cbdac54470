package mod.azure.azurelib.hitbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class AzOrientedBoxTest {

    /**
     * Sine and cosine of π/8 make the unit quaternion for a 45° turn about Y.
     */
    private static final double SIN = Math.sin(Math.PI / 8);
    private static final double COS = Math.cos(Math.PI / 8);
    private static final double ROOT2 = Math.sqrt(2);
    /** A cube of side 2 turned 45° about Y: seen from above a diamond reaching √2 along X and Z. */
    private static final AzOrientedBox DIAMOND = AzOrientedBox.of(0, 0, 0, 1, 1, 1, 0, SIN, 0, COS);
    private static final Vec3 ORIGIN = new Vec3(0, 0, 0);

    @Test
    void clipFractionAndContainsFollowTheRotation() {
        // 1.3 is inside the √2 ≈ 1.414 corner. (0.9, 0, 0.9) is outside, because 0.9 + 0.9 = 1.8
        // exceeds √2.
        assertTrue(DIAMOND.contains(new Vec3(1.3, 0, 0)));
        assertFalse(DIAMOND.contains(new Vec3(0.9, 0, 0.9)));
        // The segment is 10 long and enters at x = -√2, so the fraction is (5 - √2) / 10.
        assertEquals(0.5 - ROOT2 / 10, DIAMOND.clipFraction(new Vec3(-5, 0, 0), new Vec3(5, 0, 0), false), 1e-9);
        // Through the corner of the enclosing bounds, past the diamond's face.
        assertTrue(DIAMOND.clipFraction(new Vec3(-1, 0, 3), new Vec3(3, 0, -1), true) < 0);
        // The segment stops at -2, short of the corner at -√2.
        assertTrue(DIAMOND.clipFraction(new Vec3(-5, 0, 0), new Vec3(-2, 0, 0), true) < 0);
        // The last argument decides whether a start inside the box counts as a hit at fraction 0.
        assertEquals(0, DIAMOND.clipFraction(ORIGIN, new Vec3(5, 0, 0), true));
        assertTrue(DIAMOND.clipFraction(ORIGIN, new Vec3(5, 0, 0), false) < 0);
        // The nearest point is the corner at x = √2.
        assertEquals((3 - ROOT2) * (3 - ROOT2), DIAMOND.distanceToSqr(new Vec3(3, 0, 0)), 1e-9);
        assertEquals(0, DIAMOND.distanceToSqr(new Vec3(1.3, 0, 0)));
    }

    @Test
    void intersectsRotatedBoxesThatOverlapAndNotThoseApart() {
        // Along the diagonal the diamonds' faces meet at a distance of 2√2 between the centers.
        assertTrue(DIAMOND.intersects(AzOrientedBox.of(1.3, 0.5, 1.3, 1, 1, 1, 0, SIN, 0, COS)));
        assertFalse(DIAMOND.intersects(AzOrientedBox.of(1.6, 0.5, 1.6, 1, 1, 1, 0, SIN, 0, COS)));
        // An upright cube reaches the diamond's corner at √2 from 2.3, not from 2.5.
        assertTrue(DIAMOND.intersects(AzOrientedBox.of(2.3, 0, 0, 1, 1, 1, 0, 0, 0, 1)));
        // The receiver is swapped to show the test works from either box.
        assertFalse(AzOrientedBox.of(2.5, 0, 0, 1, 1, 1, 0, 0, 0, 1).intersects(DIAMOND));
    }
}
