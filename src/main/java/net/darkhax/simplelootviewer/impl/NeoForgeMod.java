/*
 * Registers network payloads on the mod bus, and the reload, trade and datapack-sync handlers on
 * the game bus.
 */
package net.darkhax.simplelootviewer.impl;

import net.darkhax.simplelootviewer.impl.network.Networking;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

@Mod("simplelootviewer")
public class NeoForgeMod {

    public NeoForgeMod(IEventBus modEventBus) {
        modEventBus.addListener(Networking::register);
        NeoForge.EVENT_BUS.addListener(ServerEvents::onAddReloadListeners);
        // Lowest priority runs after listeners with higher priority, so the captured trades
        // include their changes.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, ServerEvents::onVillagerTrades);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, ServerEvents::onWandererTrades);
        NeoForge.EVENT_BUS.addListener(ServerEvents::onDatapackSync);
    }
}
