/*
 * Exercises the hitbox system through AzTestGolem, whose published pose holds a head centered at
 * (0, 1.5, 2) and a saddle at (0, 1.5, 0.8). One test covers raycasts and box lookups on a client
 * level and how the pose follows the entity and then expires. The others cover AzHitboxCollision's
 * handling of pick and projectile hit tests, AzHitboxDamageTracker's grading and acceptance of
 * projectile and melee hits, and AzHitboxInteractions' routing of a claimed interaction to the
 * holder. Each test builds its own level and golems and sets gameTime only where timing matters.
 */
package mod.azure.azurelib.hitbox;

import static mod.azure.azurelib.hitbox.AzTestGolem.assertVec;
import static mod.azure.azurelib.hitbox.AzTestGolem.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class AzHitboxesTest {

    /**
     * Five blocks either side of the golem at head height, so a ray between them runs along Z
     * through both boxes.
     */
    private static final Vec3 FRONT = new Vec3(0, 1.5, 5);
    private static final Vec3 BACK = new Vec3(0, 1.5, -5);

    @Test
    void publishedPoseAnswersQueriesAndFollowsTheEntityUntilItTimesOut() {
        var level = new Level(true);
        level.gameTime = 100;
        var golem = new AzTestGolem(level, false);
        golem.publishPose();

        var hit = AzHitboxes.raycast(golem, FRONT, BACK).orElseThrow();
        assertEquals("head", hit.name());
        // The head's half extent along Z is 0.4, so a ray from the front meets its face at 2 + 0.4
        // = 2.4.
        assertVec(0, 1.5, 2.4, hit.location());

        // Moved to x = 10 and turned to face -X: the head is held out towards -X now.
        golem.m_20343_(10, 0, 0);
        golem.f_20883_ = 90;
        var head = AzHitboxes.getWorldBox(golem, "head");
        // Two blocks along the new facing, -X, from x = 10 puts the head at x = 8.
        assertVec(8, 1.5, 0, head.center());
        assertVec(-1, 0, 0, head.axisZ());

        // Eleven ticks after the pose was published at time 100 it has timed out, so neither
        // lookups nor raycasts see the head.
        level.gameTime = 111;
        assertNull(AzHitboxes.getWorldBox(golem, "head"));
        // This ray passes through (8, 1.5, 0), where the head would be if the pose were still
        // live.
        assertTrue(AzHitboxes.raycast(golem, new Vec3(5, 1.5, 0), new Vec3(15, 1.5, 0)).isEmpty());
    }

    @Test
    void vanillaHitTestsGradeAgainstHitboxesAndProjectileHitsScaleDamage() {
        var level = new Level(false);
        var golem = new AzTestGolem(level, false);
        golem.publishPose();
        var box = golem.m_20191_();

        // A pick from the front lands on the head, not on the entity box; from behind it stops at the saddle.
        AzHitboxCollision.begin(AzHitboxCollision.Query.PICK);
        AzHitboxCollision.captureCandidate(golem, box);
        assertVec(0, 1.5, 2.4, AzHitboxCollision.clip(box, FRONT, BACK, () -> box.m_82371_(FRONT, BACK)).orElseThrow());
        AzHitboxCollision.captureCandidate(golem, box);
        // The saddle's center is at z = 0.8 with a half extent of 0.4 along Z, so its back face is
        // at 0.4.
        assertVec(0, 1.5, 0.4, AzHitboxCollision.clip(box, BACK, FRONT, () -> box.m_82371_(BACK, FRONT)).orElseThrow());

        // An arrow from behind passes through the saddle to the head.
        AzHitboxCollision.begin(AzHitboxCollision.Query.PROJECTILE);
        AzHitboxCollision.captureCandidate(golem, box);
        var vanilla = box.m_82371_(BACK, FRONT);
        // The projectile query skips the INTERACT saddle and stops at the head's back face, 2 -
        // 0.4 = 1.6.
        assertVec(0, 1.5, 1.6, AzHitboxCollision.clip(box, BACK, FRONT, () -> vanilla).orElseThrow());
        var arrow = AzTestGolem.projectile(level);
        // The entity hit result built from the vanilla box hit comes back with the head's hit
        // point as its location.
        var result = AzHitboxCollision.finishProjectileQuery(new EntityHitResult(golem, vanilla.orElseThrow()), arrow);
        assertVec(0, 1.5, 1.6, result.m_82450_());

        var source = new DamageSource(arrow, null);
        // The head's damage multiplier of 2 turns 4 damage into 8, and the hit is then recorded as
        // both the last hit and the accepted one.
        assertEquals(8f, AzHitboxDamageTracker.applyHurt(golem, source, 4f));
        assertEquals("head", AzHitboxes.getLastHit(golem).name());
        assertEquals("head", AzHitboxDamageTracker.takeAccepted(golem, source).name());
    }

    @Test
    void meleeClaimResolvesOnlyWithinReachForItsTargetAndWithinATick() {
        var level = new Level(false);
        level.gameTime = 50;
        var golem = new AzTestGolem(level, false);
        var bystander = new AzTestGolem(level, false);
        golem.publishPose();
        bystander.publishPose();
        // All look at the head from the front; its face is 2.6 blocks from the near eyes, 6.6 from the far one.
        var near = player(level, 5, 180);
        var far = player(level, 9, 180);
        var slow = player(level, 5, 180);
        AzHitboxDamageTracker.claimMelee(near, golem, 0);
        AzHitboxDamageTracker.claimMelee(far, golem, 0);
        AzHitboxDamageTracker.claimMelee(slow, golem, 0);

        // The claim names the golem as its target, so a hurt on the bystander is not graded and
        // keeps its 4 damage.
        assertEquals(4f, AzHitboxDamageTracker.applyHurt(bystander, melee(near), 4f));
        assertEquals(8f, AzHitboxDamageTracker.applyHurt(golem, melee(near), 4f));
        // The far player's 6.6 blocks to the head's face are beyond reach, so its claim grades
        // nothing.
        assertEquals(4f, AzHitboxDamageTracker.applyHurt(golem, melee(far), 4f));
        // Two ticks after the claims were made at time 50, the slow player's claim no longer
        // counts.
        level.gameTime = 52;
        assertEquals(4f, AzHitboxDamageTracker.applyHurt(golem, melee(slow), 4f));

        // A hit on an invulnerable target is never accepted.
        AzHitboxDamageTracker.claimMelee(near, golem, 0);
        var source = melee(near);
        AzHitboxDamageTracker.applyHurt(golem, source, 4f);
        golem.invulnerable = true;
        assertNull(AzHitboxDamageTracker.takeAccepted(golem, source));
    }

    @Test
    void serverInteractionReachesTheHolderButNotForSpectators() {
        var level = new Level(false);
        var golem = new AzTestGolem(level, false);
        golem.publishPose();
        // Three blocks behind the golem facing yaw 0, towards +Z, so the saddle lies between the
        // player and the head.
        var player = player(level, -3, 0);
        AzHitboxDamageTracker.claimInteract(player, golem, 1);

        player.spectator = true;
        // A spectator gets PASS and the holder's onHitboxInteract is not called, so interacted
        // stays null.
        assertEquals(InteractionResult.PASS, AzHitboxInteractions.interact(player, golem, InteractionHand.MAIN_HAND));
        assertNull(golem.interacted);
        player.spectator = false;
        assertEquals(InteractionResult.SUCCESS, AzHitboxInteractions.interact(player, golem, InteractionHand.MAIN_HAND));
        assertEquals("saddle", golem.interacted.name());
    }

    /**
     * The player fills both entity arguments of the source, unlike the arrow source, whose second
     * argument is null.
     */
    private static DamageSource melee(ServerPlayer player) {
        return new DamageSource(player, player);
    }
}
