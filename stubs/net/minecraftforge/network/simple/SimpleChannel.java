// Stand-in for NeoForge's SimpleChannel (host type, not available here): indexed message codecs and client-to-server
// delivery over a real byte buffer.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * A channel of registered messages. The host connects this client to its server player with {@link #connect}.
 */
public class SimpleChannel {
    private record Registration<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                   Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Supplier<String> version;
    private final Predicate<String> clientAccepts;
    private final Predicate<String> serverAccepts;
    private final Map<Class<?>, Registration<?>> byType = new HashMap<>();
    private final Map<Integer, Registration<?>> byIndex = new HashMap<>();
    private ServerPlayer serverPlayer;

    /**
     * A channel; see {@code NetworkRegistry.newSimpleChannel}.
     */
    public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAccepts, Predicate<String> serverAccepts) {
        this.name = name;
        this.version = version;
        this.clientAccepts = clientAccepts;
        this.serverAccepts = serverAccepts;
    }

    /**
     * Registers a message type under a discriminator index.
     */
    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        Registration<M> registration = new Registration<>(index, type, encoder, decoder, handler);
        byType.put(type, registration);
        byIndex.put(index, registration);
    }

    /**
     * Host side: connects this client to the server as {@code player}. Both sides must accept the channel version.
     */
    public void connect(ServerPlayer player) {
        String protocol = version.get();
        if (!clientAccepts.test(protocol) || !serverAccepts.test(protocol)) {
            throw new IllegalStateException("Channel " + name + " rejects version " + protocol);
        }
        this.serverPlayer = player;
    }

    /**
     * Encodes the message, decodes it on the server side and hands it to its handler with the connected player as sender.
     */
    public <M> void sendToServer(M message) {
        if (serverPlayer == null) {
            throw new IllegalStateException("Channel " + name + " is not connected");
        }
        Registration<?> sent = byType.get(message.getClass());
        if (sent == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName());
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        buffer.m_130130_(sent.index());
        encode(sent, message, buffer);
        // The handler runs at once on the calling thread, with no network in between. The real
        // channel sends the bytes to the server, which handles them on its network thread.
        deliver(byIndex.get(buffer.m_130242_()), buffer, new NetworkEvent.Context(serverPlayer));
    }

    @SuppressWarnings("unchecked")
    private static <M> void encode(Registration<M> registration, Object message, FriendlyByteBuf buffer) {
        registration.encoder().accept((M) message, buffer);
    }

    private static <M> void deliver(Registration<M> registration, FriendlyByteBuf buffer, NetworkEvent.Context context) {
        M decoded = registration.decoder().apply(buffer);
        registration.handler().accept(decoded, () -> context);
    }
}
