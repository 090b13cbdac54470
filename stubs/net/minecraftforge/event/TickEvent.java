// Stand-in for NeoForge's TickEvent (host type, not available here): posted at the start and end of each tick.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

/**
 * A tick event with its phase.
 */
public class TickEvent extends Event {
    /** Start or end of the tick. */
    public final Phase phase;

    /**
     * A tick event in the given phase.
     */
    public TickEvent(Phase phase) {
        this.phase = phase;
    }

    /** Which end of the tick. */
    public enum Phase {
        START, END
    }

    /** A client tick. */
    public static class ClientTickEvent extends TickEvent {
        /**
         * A client tick event in the given phase.
         */
        public ClientTickEvent(Phase phase) {
            super(phase);
        }
    }
}
