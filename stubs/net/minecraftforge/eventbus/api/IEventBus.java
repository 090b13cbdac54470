// Stand-in for NeoForge's IEventBus (host type, not available here): listeners and posting.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/**
 * An event bus.
 */
public interface IEventBus {
    /**
     * Adds a listener for the event type its parameter declares.
     */
    <T extends Event> void addListener(Consumer<T> listener);

    /**
     * Posts an event to every listener of its type.
     */
    void post(Event event);
}
