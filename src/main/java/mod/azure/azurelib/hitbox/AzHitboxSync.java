package mod.azure.azurelib.hitbox;

import java.util.UUID;

import mod.azure.azurelib.network.packet.AzHitboxPosePacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/**
 * Server-sync policy: which client is trusted to report poses, and how reports are accepted.
 *
 * <p>A single player is the reporter; another player takes over only when the current reporter is stale or the challenger is
 * closer than {@value #TAKEOVER_RATIO} of the reporter's squared distance. Reports from anyone else are dropped. The client side
 * ({@link #buildReport}) produces at most one packet per entity per report interval.</p>
 *
 * <p>Everything here is value-sanitized on accept: non-finite boxes and boxes centered beyond the set's maximum reach are dropped,
 * and half extents are clamped to the set's bound.</p>
 */
public final class AzHitboxSync {

    /** A challenger reporter must be within this fraction of the current reporter's squared distance to take over. */
    private static final double TAKEOVER_RATIO = 0.75;

    private AzHitboxSync() {
        throw new UnsupportedOperationException();
    }

    // ==== Client side ==========================================================================================================

    /**
     * True when this client should send a periodic report for {@code state} at {@code gameTime}.
     */
    public static boolean isReportDue(AzHitboxState state, long gameTime) {
        if (!state.set().serverSync()) return false;
        return state.lastReportTime == Long.MIN_VALUE
            || gameTime - state.lastReportTime >= state.set().reportIntervalTicks();
    }

    /**
     * Due-check plus period bookkeeping: returns true when a report should be sent now and records the send time.
     */
    public static boolean shouldReport(AzHitboxState state, long gameTime) {
        // The send time is recorded only when the report is due, so calls in between do not push
        // the next report back.
        if (!isReportDue(state, gameTime)) return false;
        state.lastReportTime = gameTime;
        return true;
    }

    /**
     * Builds the upload packet — the active mask plus the poses of the active boxes. Returns null when nothing is active.
     */
    @Nullable
    public static AzHitboxPosePacket buildReport(Entity entity, AzHitboxState state) {
        var count = state.size();
        var active = new boolean[count];
        int activeCount = 0;
        for (var i = 0; i < count; i++) {
            active[i] = state.isActive(i);
            if (active[i]) activeCount++;
        }
        // Returning null avoids sending an empty pose. The server then keeps its previous state
        // until the timeout.
        if (activeCount == 0) return null; // nothing to send
        var data = new float[activeCount * AzHitboxState.FLOATS_PER_BOX];
        int o = 0;
        for (int i = 0; i < count; i++) {
            if (!active[i]) continue;
            for (var c = 0; c < AzHitboxState.FLOATS_PER_BOX; c++) {
                data[o++] = state.localData(i, c);
            }
        }
        return new AzHitboxPosePacket(
            entity.m_19879_(), state.referenceYaw(), active, data
        );
    }

    // ==== Server side ==========================================================================================================

    /**
     * Accepts a client report if the entity's set is server-synced, the box count and pose data length match, the sender is in
     * tracking range and the sender is the allowed reporter. Values are sanitized against the set before storing.
     */
    public static void acceptReport(ServerPlayer sender, Entity entity, float referenceYaw, boolean[] active, float[] data) {
        var state = AzHitboxes.getOrCreateState(entity);
        if (state == null || !state.set().serverSync() || active.length != state.size()) return;
        int activeCount = 0;
        for (var a : active) {
            if (a) activeCount++;
        }
        // The data must hold exactly the active boxes in index order. Example: 3 active boxes need
        // 30 floats. Any other length drops the whole report.
        if (data.length != activeCount * AzHitboxState.FLOATS_PER_BOX) return;

        var distanceSqr = sender.m_20280_(entity);
        // Range gate: no one outside the tracking radius can drive it.
        var trackingRange = Math.max(1, entity.m_6095_().m_20681_()) * 16.0;
        // The tracking range is in chunks, so it is multiplied by 16 to get blocks and squared to
        // compare with distanceSqr. Example: range 5 gives 80 blocks, or 6400 squared. A
        // non-finite yaw would corrupt every rotation, so it is rejected.
        if (distanceSqr > trackingRange * trackingRange || !Float.isFinite(referenceYaw)) return;

        var now = entity.m_9236_().m_46467_();
        // Arbitration runs only after the shape and range checks, so a malformed or out-of-range
        // packet cannot claim or refresh reporter status.
        if (!isReporter(state, sender, distanceSqr, now)) return;

        var set = state.set();
        var maxReach = set.resolveMaxReach(entity);
        var maxReachSqr = maxReach * maxReach;
        var maxHalf = set.maxHalfExtent();

        int o = 0;
        for (var i = 0; i < active.length; i++) {
            if (!active[i]) {
                state.setInactive(i);
                continue;
            }
            var cx = data[o];
            var cy = data[o + 1];
            var cz = data[o + 2];
            var hx = data[o + 3];
            var hy = data[o + 4];
            var hz = data[o + 5];
            var qx = data[o + 6];
            var qy = data[o + 7];
            var qz = data[o + 8];
            var qw = data[o + 9];
            o += AzHitboxState.FLOATS_PER_BOX;

            if (!allFinite(cx, cy, cz, hx, hy, hz, qx, qy, qz, qw)) {
                state.setInactive(i); // corrupt entry — drop just this box
                continue;
            }
            // The squares are summed in double so that a large finite float cannot overflow to
            // infinity. Example: with a reach of 4 the limit is 16, so a center at (3, 3, 0),
            // giving 18, is dropped.
            if ((double) cx * cx + (double) cy * cy + (double) cz * cz > maxReachSqr) {
                state.setInactive(i); // center beyond reach
                continue;
            }

            state.setBox(
                i,
                cx, cy, cz,
                clamp(hx, maxHalf), clamp(hy, maxHalf), clamp(hz, maxHalf),
                qx, qy, qz, qw
            );
        }
        // The commit runs even when every box was dropped, so poseTime advances while isLive can
        // still be false.
        state.commit(entity, now, referenceYaw);
    }

    /** Single-reporter arbitration with distance hysteresis. */
    private static boolean isReporter(AzHitboxState state, ServerPlayer sender, double distanceSqr, long now) {
        var uuid = sender.m_20148_();
        var stale = state.reporterTime == Long.MIN_VALUE
            || now - state.reporterTime > state.set().poseTimeoutTicks();
        // A stale or absent reporter is replaced by whoever sends first. The current reporter
        // re-registers its new distance and time on every report.
        if (state.reporter == null || stale || uuid.equals(state.reporter)) {
            state.reporter = uuid;
            state.reporterDistanceSqr = distanceSqr;
            state.reporterTime = now;
            return true;
        }
        // Challenger must be meaningfully closer to displace the current reporter.
        if (distanceSqr < state.reporterDistanceSqr * TAKEOVER_RATIO) {
            state.reporter = uuid;
            state.reporterDistanceSqr = distanceSqr;
            state.reporterTime = now;
            return true;
        }
        return false;
    }

    private static boolean allFinite(float... values) {
        for (var v : values) {
            if (!Float.isFinite(v)) return false;
        }
        return true;
    }

    private static float clamp(float half, float max) {
        // The absolute value is taken so that a negative half extent becomes a positive size.
        // Example: with max 2, -3 becomes 2 and 0.5 stays 0.5.
        return Math.max(0.0F, Math.min(Math.abs(half), max));
    }
}
