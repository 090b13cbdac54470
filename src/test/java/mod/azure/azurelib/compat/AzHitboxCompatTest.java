/*
 * Checks two hitbox compat paths against AzTestGolem after its pose is published. Better Combat's
 * attack volume, given either as an AzOrientedBox or as Better Combat's own OrientedBoundingBox,
 * is matched against the golem's combat boxes. A JEG shot segment is resolved to the nearest hit
 * and recorded for AzHitboxDamageTracker. Both parts rely on the same layout, with the head in
 * front of the body.
 */
package mod.azure.azurelib.compat;

import static mod.azure.azurelib.hitbox.AzTestGolem.assertVec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import mod.azure.azurelib.compat.bettercombat.AzBetterCombatHitboxHandler;
import mod.azure.azurelib.compat.jeg.JegHitboxCompat;
import mod.azure.azurelib.hitbox.AzHitboxDamageTracker;
import mod.azure.azurelib.hitbox.AzOrientedBox;
import mod.azure.azurelib.hitbox.AzTestGolem;

import net.bettercombat.client.collision.OrientedBoundingBox;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class AzHitboxCompatTest {

    @Test
    void betterCombatFindsTheCombatBoxAnAttackVolumeOverlaps() {
        var golem = new AzTestGolem(new Level(false), false);
        golem.publishPose();
        // A blade swung level and turned 45°, just in front of the head, clips its front face; moved out to z = 4 it
        // is apart.
        var sin = Math.sin(Math.PI / 8);
        var cos = Math.cos(Math.PI / 8);
        // Centre (0, 1.5, 2.6), sizes 1, 0.1 and 0.1, and the quaternion (0, sin 22.5°, 0, cos
        // 22.5°), which is a 45-degree turn about y.
        var blade = AzOrientedBox.of(0, 1.5, 2.6, 1, 0.1, 0.1, 0, sin, 0, cos);
        assertEquals("head", AzBetterCombatHitboxHandler.findHit(golem, blade).name());
        assertNull(AzBetterCombatHitboxHandler.findHit(golem, AzOrientedBox.of(0, 1.5, 4, 1, 0.1, 0.1, 0, sin, 0, cos)));
        // Over the saddle only: an INTERACT box takes no hits.
        assertNull(AzBetterCombatHitboxHandler.findHit(golem, AzOrientedBox.of(0, 1.5, 0.8, 0.2, 0.2, 0.2, 0, 0, 0, 1)));

        // The same 45-degree turn, given as axis vectors for Better Combat's box type.
        var x = new Vec3(1, 0, -1);
        var y = new Vec3(0, 1, 0);
        var z = new Vec3(1, 0, 1);
        var swing = new OrientedBoundingBox(new Vec3(0, 1.5, 2.6), 1, 0.1, 0.1, x, y, z);
        assertEquals("head", AzBetterCombatHitboxHandler.findHit(golem, swing).name());
        assertNull(AzBetterCombatHitboxHandler.findHit(golem, new OrientedBoundingBox(new Vec3(0, 1.5, 4), 1, 0.1, 0.1, x, y, z)));
    }

    @Test
    void jegResolvesTheNearerHitAndRecordsOnlyBoneHits() {
        var level = new Level(false);
        var golem = new AzTestGolem(level, true);
        golem.publishPose();
        var front = new Vec3(0, 1.5, 5);
        var back = new Vec3(0, 1.5, -5);

        // A shot from z 5 towards z −5 first meets the head's front face at z 2.4.
        var boneHit = JegHitboxCompat.resolve(golem, front, back).orElseThrow();
        assertEquals("head", boneHit.hitbox().name());
        assertVec(0, 1.5, 2.4, boneHit.location());
        // From behind the kept entity box (z = -0.3) is nearer than the head; bullets pass the saddle.
        var boxHit = JegHitboxCompat.resolve(golem, back, front).orElseThrow();
        // A null hitbox marks a hit on the entity's own box rather than on a bone.
        assertNull(boxHit.hitbox());
        assertVec(0, 1.5, -0.3, boxHit.location());

        var bullet = AzTestGolem.projectile(level);
        JegHitboxCompat.recordDamage(bullet, golem, back, front, boxHit.location());
        // Damage recorded against the entity box leaves 4 unchanged.
        assertEquals(4f, AzHitboxDamageTracker.applyHurt(golem, new DamageSource(bullet, null), 4f));
        JegHitboxCompat.recordDamage(bullet, golem, front, back, boneHit.location());
        // After the head hit is recorded, the same 4 damage comes back as 8 for this golem.
        assertEquals(8f, AzHitboxDamageTracker.applyHurt(golem, new DamageSource(bullet, null), 4f));
    }
}
