/*
 * Sends a client's hitbox pose report through the packet's encode and decode to a server golem,
 * then feeds altered copies of the decoded data straight to acceptReport. Together they show which
 * reporter the server keeps and which box values it rejects or clamps. The report data is packed
 * ten floats per box (center, half extents, rotation quaternion), in the order the golem's
 * publishPose sets them, so the head takes indices 0 to 9 and the saddle 10 to 19.
 */
package mod.azure.azurelib.hitbox;

import static mod.azure.azurelib.hitbox.AzTestGolem.assertVec;
import static mod.azure.azurelib.hitbox.AzTestGolem.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import mod.azure.azurelib.network.packet.AzHitboxPosePacket;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

import org.junit.jupiter.api.Test;

class AzHitboxSyncTest {

    @Test
    void reportReachesTheServerWhichKeepsOneReporterAndSanitizes() {
        var client = new Level(true);
        var server = new Level(false);
        var seen = new AzTestGolem(client, false);
        var golem = new AzTestGolem(server, false);
        // The report is built from the client entity, so the server golem takes its id to be the
        // one the report reaches.
        golem.id = seen.id;
        server.addEntity(golem);

        var buf = new FriendlyByteBuf(Unpooled.buffer());
        AzHitboxSync.buildReport(seen, seen.publishPose()).encode(buf);
        var report = AzHitboxPosePacket.decode(buf);
        // The reporter stands at z = 5 facing yaw 180, three blocks in front of the head at z = 2.
        var reporter = player(server, 5, 180);
        report.handle(() -> new NetworkEvent.Context(reporter));
        assertVec(0, 1.5, 2, AzHitboxes.getWorldBox(golem, "head").center());

        // 4.5 blocks away against the reporter's 5 is not clearly closer: the head stays put.
        var moved = report.data().clone();
        // Index 2 is the head's center z, moved from 2 to 1.
        moved[2] = 1;
        AzHitboxSync.acceptReport(player(server, 4.5, 180), golem, report.referenceYaw(), report.active(), moved);
        assertVec(0, 1.5, 2, AzHitboxes.getWorldBox(golem, "head").center());

        // A non-finite head is dropped and the saddle's half extent is clamped to the set's 4.
        var corrupt = report.data().clone();
        corrupt[0] = Float.NaN;
        // Index 13 is the saddle's first half extent, raised well past the clamp to 4.
        corrupt[13] = 10;
        AzHitboxSync.acceptReport(reporter, golem, report.referenceYaw(), report.active(), corrupt);
        assertNull(AzHitboxes.getWorldBox(golem, "head"));
        // The tolerance absorbs float rounding of the clamped extent.
        assertEquals(4, AzHitboxes.getWorldBox(golem, "saddle").bounds().f_82291_, 1e-6);
        // A center beyond the reach (6 blocks for a golem 2 blocks tall) is dropped.
        var far = report.data().clone();
        // Index 12 is the saddle's center z.
        far[12] = 7;
        AzHitboxSync.acceptReport(reporter, golem, report.referenceYaw(), report.active(), far);
        assertNull(AzHitboxes.getWorldBox(golem, "saddle"));
    }
}
