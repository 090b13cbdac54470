// Stand-in for NeoForge's NetworkEvent (host type, not available here): only the per-message handling context.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Network events.
 */
public class NetworkEvent {
    /**
     * The context a received message is handled in.
     */
    public static class Context {
        @Nullable
        private final ServerPlayer sender;
        private boolean packetHandled;

        /**
         * A context for a message sent by {@code sender} (null when the server sent it).
         */
        public Context(@Nullable ServerPlayer sender) {
            this.sender = sender;
        }

        /** The player who sent the message, or null for a message from the server. */
        @Nullable
        public ServerPlayer getSender() {
            return sender;
        }

        /** Runs the work on the game thread; here it runs at once. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        /** Marks the message handled. */
        public void setPacketHandled(boolean handled) {
            this.packetHandled = handled;
        }

        /** Whether the handler marked the message handled. */
        public boolean getPacketHandled() {
            return packetHandled;
        }
    }
}
