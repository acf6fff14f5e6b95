// Stand-in for NeoForge's WandererTradesEvent.
package net.neoforged.neoforge.event.village;

import java.util.List;

import net.minecraft.world.entity.npc.VillagerTrades.ItemListing;
import net.neoforged.bus.api.Event;

public class WandererTradesEvent extends Event {

    protected List<ItemListing> generic;
    protected List<ItemListing> rare;

    public WandererTradesEvent(List<ItemListing> generic, List<ItemListing> rare) {
        this.generic = generic;
        this.rare = rare;
    }

    public List<ItemListing> getGenericTrades() {
        return this.generic;
    }

    public List<ItemListing> getRareTrades() {
        return this.rare;
    }
}
