// Stand-in for NeoForge's MinecraftForge (host type, not available here): the game event bus.
package net.minecraftforge.common;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Holds the game event bus.
 */
public final class MinecraftForge {
    /** The game event bus. */
    public static final IEventBus EVENT_BUS = new Bus();

    private MinecraftForge() {}

    /**
     * Calls each listener whose event type matches, in registration order. A class listener's type comes from its
     * accept method; a lambda's type is erased, so a cast failing in the lambda's own bridge means "not its type".
     */
    private static final class Bus implements IEventBus {
        private record Listener(Class<?> type, Consumer<Event> consumer) {}

        private final List<Listener> listeners = new CopyOnWriteArrayList<>();

        @Override
        @SuppressWarnings("unchecked")
        public <T extends Event> void addListener(Consumer<T> listener) {
            Class<?> type = Object.class;
            for (Method method : listener.getClass().getDeclaredMethods()) {
                if (method.getName().equals("accept") && !method.isBridge() && method.getParameterCount() == 1) {
                    type = method.getParameterTypes()[0];
                }
            }
            listeners.add(new Listener(type, (Consumer<Event>) listener));
        }

        @Override
        public void post(Event event) {
            for (Listener listener : listeners) {
                if (!listener.type().isInstance(event)) {
                    continue;
                }
                try {
                    listener.consumer().accept(event);
                } catch (ClassCastException exception) {
                    StackTraceElement[] trace = exception.getStackTrace();
                    String top = trace.length == 0 ? "" : trace[0].getClassName();
                    if (!top.equals(Bus.class.getName()) && !top.contains("$$Lambda")) {
                        throw exception;
                    }
                }
            }
        }
    }
}
