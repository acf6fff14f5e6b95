// Stand-in for NeoForge's PacketDistributor.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {

    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Each payload is handled at once on this thread, while NeoForge sends them over the
        // player's connection.
        NetworkRegistry.deliver(player, payload);
        for (final CustomPacketPayload other : payloads) {
            NetworkRegistry.deliver(player, other);
        }
    }
}
