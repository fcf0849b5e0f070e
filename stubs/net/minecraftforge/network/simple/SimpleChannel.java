// Stand-in for Forge's SimpleChannel: each message is encoded, decoded and handled in this process, client and integrated server alike.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Message<M>(BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {}

    private final Map<Class<?>, Message<?>> messages = new HashMap<>();

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
        // The index is ignored and messages are keyed by class, whereas Forge sends the index as
        // the discriminator byte.
        messages.put(type, new Message<>(encoder, decoder, handler, direction));
    }

    public <M> void sendToServer(M message) { deliver(message, NetworkDirection.PLAY_TO_SERVER, Minecraft.m_91087_().serverPlayer()); }

    /** Only the local player has a client here; a message to another player goes nowhere. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        if (target.player().m_20148_().equals(Minecraft.m_91087_().f_91074_.m_20148_())) deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        Message<M> m = (Message<M>) messages.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName());
        if (m.direction.isPresent() && m.direction.get() != direction) throw new IllegalStateException(message.getClass().getSimpleName() + " sent " + direction);
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        m.encoder.accept(message, buffer);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        // The handler runs at once in this process with no network transfer; Forge decodes and
        // handles on the receiving side's network thread.
        m.handler.accept(m.decoder.apply(buffer), () -> context);
    }
}
