// Stand-in for NeoForge's NetworkRegistry: the registered payload channels, and the wire between a
// player's connection and the client at its other end.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class NetworkRegistry {

    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new HashMap<>();

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        PAYLOADS.put(type.id(), new Registration<>(codec, handler));
    }

    public static boolean hasChannel(ICommonPacketListener listener, ResourceLocation location) {
        return PAYLOADS.containsKey(location) && listener instanceof ServerGamePacketListenerImpl connection && connection.clientChannels.contains(location);
    }

    // The wire: the payload goes through its channel's codec to the handler on the client side.
    @SuppressWarnings("unchecked")
    public static void deliver(ServerPlayer player, CustomPacketPayload payload) {
        final ResourceLocation id = payload.type().id();
        if (!hasChannel(player.connection, id)) {
            throw new UnsupportedOperationException("Payload " + id + " may not be sent to a client without its channel");
        }
        final Registration<CustomPacketPayload> registration = (Registration<CustomPacketPayload>) PAYLOADS.get(id);
        final RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.registryAccess(), ConnectionType.NEOFORGE);
        try {
            registration.codec().encode(buffer, payload);
            final CustomPacketPayload received = registration.codec().decode(buffer);
            player.connection.receivedPayloads++;
            // The handler runs on the calling thread with the server's player as the context
            // player, while a client-side handler under NeoForge gets the client's own player.
            registration.handler().handle(received, new Context(player, player.connection));
        } finally {
            buffer.release();
        }
    }

    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {}

    private record Context(Player player, ICommonPacketListener listener) implements IPayloadContext {}
}
