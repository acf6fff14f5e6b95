/*
 * Runs the mod once as the NeoForge host would and prints what a client with the mod ends up
 * holding. Loot tables are read from the packs into the server's only registry, trade events for
 * the farmer, librarian and wandering trader are posted, and each reload listener the mod adds
 * runs over the same packs. Only then are two players placed, one accepting the mod's chunk
 * channel, and a datapack sync posted. The client snapshot's tables by type, its trades and each
 * connection's payload count are printed last.
 */
package net.darkhax.simplelootviewer.example;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.Lifecycle;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.darkhax.simplelootviewer.common.impl.data.ClientLootData;
import net.darkhax.simplelootviewer.common.impl.data.LootTableNames;
import net.darkhax.simplelootviewer.common.impl.data.LootType;
import net.darkhax.simplelootviewer.common.impl.data.info.TableInfo;
import net.darkhax.simplelootviewer.common.impl.data.info.TradeInfo;
import net.darkhax.simplelootviewer.impl.NeoForgeMod;
import net.darkhax.simplelootviewer.impl.network.LootDataChunkPayload;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;
import net.neoforged.neoforge.event.village.WandererTradesEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Plays NeoForge's part in one run: loads the mod, a server with the given data packs (lowest
 * first) and two players, one whose client has the mod, and prints what that client received.
 */
public final class Example {

    private Example() {}

    public static void main(final String[] args) {

        // The mod is handed this bus before the payload-registration event is posted on it, so
        // anything it subscribes while being built is there to answer that event.
        final IEventBus modBus = BusBuilder.builder().build();
        new NeoForgeMod(modBus);
        modBus.post(new RegisterPayloadHandlersEvent());

        // Each argument is a pack folder, lowest first, so a later folder's files win over an
        // earlier one's; with no arguments the single pack example/pack is used.
        final MultiPackResourceManager resources = new MultiPackResourceManager(Stream.of(args.length > 0 ? args : new String[] { "example/pack" }).map(Path::of).toList());
        final Registry<LootTable> lootTables = new MappedRegistry<>(Registries.LOOT_TABLE, Lifecycle.stable());
        // The server's loading of loot_table/**.json into the loot-table registry.
        reload(new SimpleJsonResourceReloadListener(new Gson(), "loot_table") {

            @Override
            protected void apply(final Map<ResourceLocation, JsonElement> tables, final ResourceManager manager, final ProfilerFiller profiler) {

                // Each file is keyed by its id under loot_table, so
                // data/minecraft/loot_table/chests/a.json registers as minecraft:chests/a;
                // getOrThrow makes one table that fails to parse stop the run rather than be
                // skipped.
                tables.forEach((id, json) -> Registry.register(lootTables, id, LootTable.DIRECT_CODEC.parse(JsonOps.INSTANCE, json).getOrThrow()));
            }
        }, resources);
        final MinecraftServer server = new MinecraftServer(new RegistryAccess.ImmutableRegistryAccess(List.of(lootTables)));

        // Level 1 has a fixed wheat-for-emerald offer and one that depends on the villager's type;
        // level 2 has a bread offer costing 1 to 3 emeralds, since nextInt(3) gives 0 to 2.
        NeoForge.EVENT_BUS.post(new VillagerTradesEvent(new Int2ObjectOpenHashMap<>(Map.of(
                1, List.of(
                        (trader, random) -> new MerchantOffer(new ItemCost(Items.WHEAT, 20), new ItemStack(Items.EMERALD, 1), 16, 2, 0.05F),
                        // Desert farmers sell sand where the others sell bread.
                        (trader, random) -> sells(((Villager) trader).getVillagerData().getType() == VillagerType.DESERT ? Items.SAND : Items.BREAD, 6, 1)),
                2, List.of((trader, random) -> sells(Items.BREAD, 12, 1 + random.nextInt(3))))), VillagerProfession.FARMER));
        NeoForge.EVENT_BUS.post(new VillagerTradesEvent(new Int2ObjectOpenHashMap<>(Map.of(
                1, List.of((trader, random) -> new MerchantOffer(new ItemCost(Items.EMERALD, 5), Optional.of(new ItemCost(Items.BOOK, 1)), new ItemStack(Items.COMPASS, 1), 12, 5, 0.2F)))), VillagerProfession.LIBRARIAN));
        // The two lists are the wandering trader's two pools; the pool is carried as the trade's
        // level, so wheat is reported at level 1 and the compass at level 2.
        NeoForge.EVENT_BUS.post(new WandererTradesEvent(List.of((trader, random) -> sells(Items.WHEAT, 8, 1)), List.of((trader, random) -> sells(Items.COMPASS, 1, 6))));

        // The event, built over the overworld's registries, gathers the listeners the mod adds;
        // each then runs over the packs the loot tables came from.
        for (final PreparableReloadListener listener : NeoForge.EVENT_BUS.post(new AddReloadListenerEvent(server.overworld().registryAccess())).getListeners())
            reload(listener, resources);

        final ServerPlayer withMod = new ServerPlayer(server.overworld());
        final ServerPlayer withoutMod = new ServerPlayer(server.overworld());
        // The set holds the channel ids the client accepts; only this player names the mod's chunk
        // payload, so only its connection should count received chunks.
        server.getPlayerList().placeNewPlayer(withMod, Set.of(LootDataChunkPayload.TYPE.id()));
        server.getPlayerList().placeNewPlayer(withoutMod, Set.of());
        // Set before the sync so the snapshot that the sync produces is printed as it arrives.
        ClientLootData.setListener(snapshot -> System.out.println("Client received generation " + snapshot.generation() + ": " + snapshot.data().size() + " loot tables, " + snapshot.trades().size() + " trades"));
        // A null player stands for a sync to the whole player list, as after a reload.
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), null));

        final ClientLootData.Snapshot snapshot = ClientLootData.snapshot();
        for (final LootType type : LootType.values()) {
            System.out.println(type);
            // Multimap get gives an empty list for a type with no tables, so such a type prints
            // only its heading.
            for (final TableInfo table : snapshot.data().get(type))
                System.out.println("  " + LootTableNames.name(table.id()).getString() + " (" + table.id() + "): " + table.items());
        }
        System.out.println("Trades");
        for (final TradeInfo trade : snapshot.trades()) {
            final MerchantOffer offer = trade.offer();
            System.out.println("  " + trade.profession() + " level " + trade.level() + " " + trade.types() + ": " + offer.getBaseCostA()
                    + (offer.getCostB().isEmpty() ? "" : " + " + offer.getCostB()) + " -> " + offer.getResult());
        }
        System.out.println("Chunks received by the player with the mod: " + withMod.connection.receivedPayloads + ", without it: " + withoutMod.connection.receivedPayloads);
    }

    /**
     * A plain emerald-for-goods offer: emeralds is the price, with 12 maximum uses, 1 experience
     * and a 0.05 price multiplier.
     */
    private static MerchantOffer sells(final Item item, final int count, final int emeralds) {

        return new MerchantOffer(new ItemCost(Items.EMERALD, emeralds), new ItemStack(item, count), 12, 1, 0.05F);
    }

    /** Runs a reload listener as the server does, its barrier passed at once. */
    private static void reload(final PreparableReloadListener listener, final ResourceManager resources) {

        final ProfilerFiller profiler = new ProfilerFiller() {};
        // Runnable::run does the preparation and apply steps on the calling thread, and join waits
        // for them and rethrows any failure wrapped in a CompletionException.
        listener.reload(CompletableFuture::completedFuture, resources, profiler, profiler, Runnable::run, Runnable::run).join();
    }
}
