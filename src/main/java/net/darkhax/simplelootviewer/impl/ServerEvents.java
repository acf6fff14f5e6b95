/*
 * Static handlers connecting server events to the loot data. Each reload stores the registry
 * access, drops the cached transfer and installs a new LootModifierHelper. Trade events capture
 * the trade lists and also drop the cached transfer. A datapack sync then sends every chunk of the
 * transfer to each player whose connection has the payload channel. registryAccess is shared
 * static state set only by the reload handler, and sync sends nothing until it has been set.
 */
package net.darkhax.simplelootviewer.impl;

import java.io.IOException;
import java.util.List;

import net.darkhax.simplelootviewer.common.impl.SimpleLootViewer;
import net.darkhax.simplelootviewer.impl.network.LootDataChunkPayload;
import net.darkhax.simplelootviewer.impl.network.LootDataTransfer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;
import net.neoforged.neoforge.event.village.WandererTradesEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class ServerEvents {

    /**
     * Null until the first reload event; it is replaced on every reload.
     */
    private static RegistryAccess registryAccess;

    private ServerEvents() {}

    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        registryAccess = event.getRegistryAccess();
        SimpleLootViewer.updateRegistryAccess(registryAccess);
        // Drop the cached network transfer so it is rebuilt from the reloaded data.
        LootDataTransfer.invalidate();
        // A new helper is created for each reload, bound to that reload's registries and condition
        // context.
        event.addListener(new LootModifierHelper(event.getRegistryAccess(), event.getConditionContext()));
    }

    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // Players without the payload channel receive nothing, which keeps the data optional for
        // clients.
        final List<ServerPlayer> recipients = event.getRelevantPlayers()
                .filter(candidate -> NetworkRegistry.hasChannel(
                        candidate.connection, LootDataChunkPayload.TYPE.id()))
                .toList();
        if (recipients.isEmpty()) {
            return;
        }
        if (registryAccess == null) {
            SimpleLootViewer.LOG.error("Cannot synchronize loot data because server registry access is unavailable.");
            return;
        }

        try {
            // The transfer is built against the overworld and sent in full, chunk by chunk in
            // index order, to every recipient.
            final LootDataTransfer.Transfer transfer = LootDataTransfer.get(registryAccess,
                    event.getPlayerList().getServer().overworld());
            for (final ServerPlayer player : recipients) {
                for (int index = 0; index < transfer.chunks().size(); index++) {
                    PacketDistributor.sendToPlayer(player, transfer.payload(index));
                }
            }
            SimpleLootViewer.LOG.info(
                    "Sent optional loot data transfer {} to {} supporting client(s).",
                    transfer.transferId(), recipients.size());
        } catch (IOException exception) {
            // If preparing the transfer throws, no recipient receives any chunk.
            SimpleLootViewer.LOG.error("Failed to prepare optional loot data for clients.", exception);
        }
    }

    public static void onVillagerTrades(VillagerTradesEvent event) {
        VillagerTradeHelper.capture(event);
        // The captured trades may have changed, so the cached transfer is rebuilt on the next
        // sync.
        LootDataTransfer.invalidate();
    }

    public static void onWandererTrades(WandererTradesEvent event) {
        VillagerTradeHelper.capture(event);
        LootDataTransfer.invalidate();
    }
}
