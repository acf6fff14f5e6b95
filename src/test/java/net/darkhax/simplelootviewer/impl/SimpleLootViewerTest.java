/*
 * Tests the mod end to end and then rule by rule. A bus-built mod with its payload handlers, a
 * shared server holding one chest table and three players are set up once; tests drive them with
 * reload, sync, trade and payload events and check what players receive and what the client
 * stores. Other tests read loot modifiers and structure containers from temporary packs and check
 * loot-table typing and walking, trade capture, the chunked transfer and its receiver, the codec,
 * the client store and table names. Static helper state such as modifiers, detected containers and
 * cached data carries from test to test.
 */
package net.darkhax.simplelootviewer.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.google.common.collect.ArrayListMultimap;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.Lifecycle;

import io.netty.buffer.Unpooled;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import net.darkhax.simplelootviewer.common.impl.data.ClientLootData;
import net.darkhax.simplelootviewer.common.impl.data.LootDataCodec;
import net.darkhax.simplelootviewer.common.impl.data.LootTableHelper;
import net.darkhax.simplelootviewer.common.impl.data.LootTableNames;
import net.darkhax.simplelootviewer.common.impl.data.LootType;
import net.darkhax.simplelootviewer.common.impl.data.info.TableInfo;
import net.darkhax.simplelootviewer.common.impl.data.info.TradeInfo;
import net.darkhax.simplelootviewer.impl.network.LootDataChunkPayload;
import net.darkhax.simplelootviewer.impl.network.LootDataTransfer;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades.ItemListing;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;
import net.neoforged.neoforge.event.village.WandererTradesEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The mod loaded on a bus and driven by the host's events, its payloads carried by the host's
 * network, then the rules that the jobs rest on. JSON here may quote with '.
 */
class SimpleLootViewerTest {

    /**
     * Its one table, minecraft:chests/a, gives bread, which is why the reload test's catalogue
     * starts with bread.
     */
    static final MinecraftServer SERVER = new MinecraftServer(registries("chests/a", table(item("bread"))));
    static final ServerPlayer WITH_CHANNEL = new ServerPlayer(SERVER.overworld());
    static final ServerPlayer WITHOUT_CHANNEL = new ServerPlayer(SERVER.overworld());
    /**
     * Never placed in the player list; load gives it a connection of its own, and receive() sends
     * chunk payloads straight to it to stand in for the modded client.
     */
    static final ServerPlayer CLIENT = new ServerPlayer(SERVER.overworld());
    /**
     * Five tables in namespace t, each giving one minecraft item named by its path; their paths
     * have no folder, so all are typed OTHER unless a container names them.
     */
    static final RegistryAccess TABLES = registries("t:a", table(item("a")), "t:b", table(item("b")), "t:x", table(item("x")), "t:y", table(item("y")), "t:z", table(item("z")));
    /**
     * Taken after the first sync but before any reload listener has run; the reload test expects
     * zero.
     */
    static int receivedBeforeReload;

    @BeforeAll
    static void load() {

        final var modBus = BusBuilder.builder().build();
        new NeoForgeMod(modBus);
        modBus.post(new RegisterPayloadHandlersEvent());
        // The second argument lists the channel ids the client accepts; only WITH_CHANNEL names
        // the mod's chunk payload.
        SERVER.getPlayerList().placeNewPlayer(WITH_CHANNEL, Set.of(LootDataChunkPayload.TYPE.id()));
        SERVER.getPlayerList().placeNewPlayer(WITHOUT_CHANNEL, Set.of());
        CLIENT.connection = new ServerGamePacketListenerImpl(CLIENT, Set.of(LootDataChunkPayload.TYPE.id()));
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(SERVER.getPlayerList(), null));
        receivedBeforeReload = WITH_CHANNEL.connection.receivedPayloads;
    }

    @Test
    void reloadThenSyncSendsTheDataToPlayersWithTheChannelOnly(@TempDir Path pack) throws IOException {

        final ArrayListMultimap<LootType, TableInfo> before = LootTableHelper.getCachedData(SERVER.overworld().registryAccess());
        final AddReloadListenerEvent event = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent(SERVER.overworld().registryAccess()));
        // Posting the event alone must drop the cached data, since a new instance comes back for
        // the same registries.
        assertNotSame(before, LootTableHelper.getCachedData(SERVER.overworld().registryAccess()));
        // Index 0 is taken as the mod's modifier reader; the pack's one modifier adds compass to
        // chests/a through a neoforge:loot_table_id condition.
        reload(event.getListeners().get(0), modifiers(pack, "{'entries':['m:more']}", "more", modifier("add", "chests/a", ",'item':'compass'")));
        final List<Long> generations = new ArrayList<>();
        ClientLootData.setListener(snapshot -> generations.add(snapshot.generation()));
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(SERVER.getPlayerList(), null));

        // Zero before the reload, one chunk payload for the player with the channel and none for
        // the other.
        assertEquals(List.of(0, 1, 0), List.of(receivedBeforeReload, WITH_CHANNEL.connection.receivedPayloads, WITHOUT_CHANNEL.connection.receivedPayloads));
        assertEquals(List.of(ClientLootData.snapshot().generation()), generations);
        // Bread from the table itself comes first, then compass from the modifier.
        assertEquals("{CHEST minecraft:chests/a=[minecraft:bread, minecraft:compass]}", catalogue(ClientLootData.snapshot().data()).toString());
    }

    @Test
    void globalListOrderReplaceAndConditionsChooseTheModifiers(@TempDir Path low, @TempDir Path high) throws IOException {

        modifiers(low, "{'entries':['m:dropped']}", "dropped", modifier("add", "t:a", ",'item':'dropped'"));
        // replace:true drops the lower pack's list, so dropped never applies; off's condition is
        // false, unknown's condition type is not known and missing has no file, which leaves
        // early, whose not-false holds, and late.
        modifiers(high, "{'replace':true,'entries':['m:late','m:early','m:off','m:unknown','m:late','m:missing']}",
                "late", modifier("add", "t:a", ",'item':'late'"),
                "early", modifier("add", "t:a", ",'item':'early','neoforge:conditions':[{'type':'neoforge:not','value':{'type':'neoforge:false'}}]"),
                "off", modifier("add", "t:a", ",'item':'off','neoforge:conditions':[{'type':'neoforge:false'}]"),
                "unknown", modifier("add", "t:a", ",'item':'unknown','neoforge:conditions':[{'type':'m:unknown'}]"));

        // A repeated id takes its last place in the list.
        assertEquals("[minecraft:a, minecraft:early, minecraft:late]", describe(low, high).get("OTHER t:a"));
    }

    @Test
    void nestedTargetsTableAliasesAndItemTypesAreDescribed(@TempDir Path pack) throws IOException {

        // The tables modifier names t:x, t:y and t:z under three different keys and targets t:a or
        // t:b through any_of, all_of and alternative nested three deep; of the item types used on
        // t:x, replace_item adds nothing.
        modifiers(pack, "{'entries':['m:tables','m:add_item','m:add_drop','m:replace']}",
                "tables", "{'type':'m:any','table':'t:x','loot_table':'t:y','lootTable':'t:z','conditions':[{'condition':'any_of','terms':[{'condition':'neoforge:loot_table_id','loot_table_id':'t:a'},"
                        + "{'condition':'all_of','terms':[{'condition':'alternative','terms':[{'condition':'neoforge:loot_table_id','loot_table_id':'t:b'}]}]}]}]}",
                "add_item", modifier("m:add_item_once", "t:x", ",'item':'one'"),
                "add_drop", modifier("m:add_drop", "t:x", ",'item':'two'"),
                "replace", modifier("m:replace_item", "t:x", ",'item':'unsupported'"));

        final Map<String, String> catalogue = describe(pack);
        for (final String table : new String[] { "OTHER t:a", "OTHER t:b" })
            for (final String item : new String[] { "minecraft:x", "minecraft:y", "minecraft:z" })
                assertTrue(catalogue.get(table).contains(item), table + " lacks " + item);
        // t:x keeps its own x first, then the items from add_item_once and add_drop in list order.
        assertEquals("[minecraft:x, minecraft:one, minecraft:two]", catalogue.get("OTHER t:x"));
    }

    @Test
    void structureContainersMakeTheirTablesChestLoot(@TempDir Path pack) throws IOException {

        // The second file is three bytes that form no structure, so the reload must get past it
        // without failing.
        pack(pack, "data/m/structure/ruin/hut.nbt", structure("t:y"), "data/m/structure/broken.nbt", new byte[] { 1, 2, 3 });

        final Map<String, String> catalogue = describe(pack);
        assertTrue(catalogue.containsKey("CHEST t:y"));
        assertTrue(catalogue.containsKey("OTHER t:x"));
    }

    @Test
    void typeComesFromTheFirstFolderOrADetectedContainer() {

        LootType.updateDetectedContainerTables(Set.of(ResourceLocation.parse("m:vault")));
        final List<LootType> types = new ArrayList<>();
        // chests has no slash, so its first folder is empty, and it is not detected, giving OTHER;
        // m:other/a has an unknown folder and is not detected either, and only m:vault, compared
        // as a whole id, becomes chest loot.
        for (final String table : new String[] { "chests/a", "dispensers/a", "blocks/a", "entities/a", "archaeology/a", "gameplay/a", "chests", "m:vault", "m:other/a" })
            types.add(LootType.of(ResourceLocation.parse(table)));
        assertEquals(List.of(LootType.CHEST, LootType.CHEST, LootType.BLOCK, LootType.ENTITY, LootType.ARCHAEOLOGY, LootType.GAMEPLAY, LootType.OTHER, LootType.CHEST, LootType.OTHER), types);
    }

    @Test
    void catalogueFollowsNestedInlineAndCyclicTablesAndAugmentations() {

        // chests/a walks a, then m:b by id, giving b and inline, while m:b's sequence back to
        // chests/a is skipped as visited; so [a, b, inline]. m:b walks b, inline, then a through
        // chests/a, and its augmentation adds extra and direct. m:empty gives nothing and is left
        // out.
        final RegistryAccess registries = registries(
                "chests/a", table(item("a"), "{'type':'alternatives','children':[{'type':'loot_table','value':'m:b'},{'type':'tag','name':'logs'}]}", item("a")),
                "m:b", table("{'type':'group','children':[" + item("b") + ",{'type':'loot_table','value':" + table(item("inline")) + "}]}", "{'type':'sequence','children':[{'type':'loot_table','value':'chests/a'}]}"),
                "m:empty", table("{'type':'empty'}"),
                "m:extra", table(item("extra")));
        // Clears what another test detected, which also invalidates the cache, before the
        // augmentations are set.
        LootType.updateDetectedContainerTables(Set.of());
        LootTableHelper.updateAugmentations(Map.of(ResourceLocation.parse("m:b"), new LootTableHelper.Augmentation(List.of(ResourceLocation.parse("m:extra")), List.of(ResourceLocation.parse("direct")))));

        final ArrayListMultimap<LootType, TableInfo> data = LootTableHelper.getCachedData(registries);
        assertEquals("{CHEST minecraft:chests/a=[minecraft:a, minecraft:b, minecraft:inline], OTHER m:b=[minecraft:b, minecraft:inline, minecraft:a, minecraft:extra, minecraft:direct], OTHER m:extra=[minecraft:extra]}",
                catalogue(data).toString());
        assertSame(data, LootTableHelper.getCachedData(registries));
        // Setting the detected containers, even to the same empty set, invalidates the cache.
        LootType.updateDetectedContainerTables(Set.of());
        assertNotSame(data, LootTableHelper.getCachedData(registries));
        // A different registry access instance alone forces a rebuild.
        assertNotSame(LootTableHelper.getCachedData(registries), LootTableHelper.getCachedData(registries("m:extra", table(item("extra")))));
    }

    @Test
    void tradesAreCapturedAfterOtherListenersAndGroupedByOffer() {

        // At normal priority: the capture, at the lowest, must see what it adds.
        NeoForge.EVENT_BUS.addListener(VillagerTradesEvent.class, event -> event.getTrades().get(1).add(sells(Items.COMPASS)));
        // Called once per villager type: snow throws and gives no offer, desert gets sand and
        // every other type bread.
        final ItemListing byType = (trader, random) -> {
            final VillagerType type = ((Villager) trader).getVillagerData().getType();
            if (type == VillagerType.SNOW)
                throw new IllegalStateException();
            return sells(type == VillagerType.DESERT ? Items.SAND : Items.BREAD).getOffer(trader, random);
        };
        // The level's list is a mutable ArrayList because the listener above adds compass to it;
        // an immutable list would throw on that add.
        NeoForge.EVENT_BUS.post(new VillagerTradesEvent(new Int2ObjectOpenHashMap<>(new int[] { 1 }, new List[] { new ArrayList<>(List.of(byType)) }), VillagerProfession.LIBRARIAN));
        // The second pool's first listing throws, so only the book comes from that pool.
        NeoForge.EVENT_BUS.post(new WandererTradesEvent(List.of(sells(Items.WHEAT)), List.of((trader, random) -> { throw new IllegalStateException(); }, sells(Items.BOOK))));

        final List<String> trades = new ArrayList<>();
        // Each line is profession path, level, number of villager types and the result, with
        // ItemStack printing count then id.
        VillagerTradeHelper.build(SERVER.overworld()).forEach(trade -> trades.add(trade.profession().getPath() + " " + trade.level() + " " + trade.types().size() + " " + trade.offer().getResult()));
        // Seven types in all: sand has one, bread the five that are neither desert nor snow, and
        // compass all seven since its listing never fails; wanderer offers have no types.
        assertEquals(List.of("librarian 1 1 1 minecraft:sand", "librarian 1 5 1 minecraft:bread", "librarian 1 7 1 minecraft:compass",
                "wandering_trader 1 0 1 minecraft:wheat", "wandering_trader 2 0 1 minecraft:book"), trades);
    }

    @Test
    void transferIsChunkedCachedAndRebuiltByTheClient() throws IOException {

        // A fixed seed makes the 40,000 random 30-letter ids, and so the chunk count, the same on
        // each run; random letters keep deflating from fitting the data in one chunk, and z + 1 is
        // there because the bound is exclusive.
        final Random random = new Random(1);
        final String[] entries = new String[40000];
        for (int index = 0; index < entries.length; index++)
            entries[index] = item("m:" + random.ints(30, 'a', 'z' + 1).collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append));
        final RegistryAccess registries = registries("chests/big", table(entries));
        final ServerLevel level = new ServerLevel(registries);

        final LootDataTransfer.Transfer transfer = LootDataTransfer.get(registries, level);
        // Two chunks, the first filled to exactly the chunk limit.
        assertEquals(List.of(2, LootDataChunkPayload.MAX_CHUNK_BYTES), List.of(transfer.chunks().size(), transfer.chunks().get(0).length));
        assertSame(transfer, LootDataTransfer.get(registries, level));
        LootTableHelper.invalidate();
        final LootDataTransfer.Transfer rebuilt = LootDataTransfer.get(registries, level);
        // After invalidation the next request builds a new transfer whose id is one higher, while
        // an unchanged request above returned the cached one.
        assertEquals(transfer.transferId() + 1, rebuilt.transferId());

        // Out of order, one chunk repeated.
        receive(rebuilt.payload(1), rebuilt.payload(1), rebuilt.payload(0));
        // The client rebuilt the server's catalogue despite the order and the repeat.
        assertEquals(catalogue(LootTableHelper.getCachedData(registries)), catalogue(ClientLootData.snapshot().data()));
    }

    @Test
    void codecRoundTripsTradesAndRejectsABadTypeCount() {

        final MerchantOffer offer = new MerchantOffer(new ItemCost(Items.WHEAT, 20), Optional.of(new ItemCost(Items.BOOK, 1)), new ItemStack(Items.EMERALD, 1), 16, 2, 0.05F);
        final RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), null, null);
        // An empty loot catalogue with one trade that has both costs and one villager type.
        LootDataCodec.encode(buffer, ArrayListMultimap.create(), List.of(new TradeInfo(ResourceLocation.parse("farmer"), 2, List.of(ResourceLocation.parse("desert")), offer)));

        final TradeInfo trade = LootDataCodec.decode(buffer).trades().get(0);
        // Bare ids parse into the minecraft namespace, and each cost prints as count then item.
        assertEquals("minecraft:farmer 2 [minecraft:desert] 20 minecraft:wheat 1 minecraft:book 1 minecraft:emerald",
                trade.profession() + " " + trade.level() + " " + trade.types() + " " + trade.offer().getBaseCostA() + " " + trade.offer().getCostB() + " " + trade.offer().getResult());
        // The first decode consumed everything encoded, so the next decode starts at this number,
        // one more than there are loot types, which must be refused.
        buffer.writeVarInt(LootType.values().length + 1);
        assertThrows(IllegalArgumentException.class, () -> LootDataCodec.decode(buffer));
    }

    @Test
    void receiverDropsBadTransfersAndStartsAnewOnANewId() throws IOException {

        final RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), null, null);
        LootDataCodec.encode(buffer, ArrayListMultimap.create(), List.of());
        final byte[] encoded = new byte[buffer.readableBytes()];
        buffer.readBytes(encoded);
        final int size = encoded.length;
        final byte[] whole = deflate(encoded);
        // The deflated data split in two chunks, its first four bytes and the rest; payloads below
        // take transfer id, chunk index, chunk count, announced size and bytes.
        final byte[] first = Arrays.copyOf(whole, 4);
        final byte[] rest = Arrays.copyOfRange(whole, 4, whole.length);
        // Sending nothing only reads the current generation, which every refused transfer below
        // must leave unchanged.
        final long start = receive();

        // Bad count, index and size; an inflated size other than announced; trailing bytes; changed metadata.
        assertEquals(start, receive(new LootDataChunkPayload(1, 0, 0, size, whole), new LootDataChunkPayload(1, 0, 257, size, whole),
                new LootDataChunkPayload(1, 1, 1, size, whole), new LootDataChunkPayload(1, 0, 1, -1, whole),
                new LootDataChunkPayload(1, 0, 1, size + 1, whole), new LootDataChunkPayload(2, 0, 1, size + 1, deflate(Arrays.copyOf(encoded, size + 1))),
                new LootDataChunkPayload(3, 0, 2, size, first), new LootDataChunkPayload(3, 1, 3, size, rest)));
        // Transfer 5 drops the partial transfer 4, whose last chunk then completes nothing.
        assertEquals(start + 1, receive(new LootDataChunkPayload(4, 0, 2, size, first), new LootDataChunkPayload(5, 0, 1, size, whole), new LootDataChunkPayload(4, 1, 2, size, rest)));
    }

    @Test
    void clientDataCopiesRiseInGenerationAndReachTheListener() {

        final List<ClientLootData.Snapshot> heard = new ArrayList<>();
        ClientLootData.setListener(heard::add);
        final ArrayListMultimap<LootType, TableInfo> data = ArrayListMultimap.create();
        data.put(LootType.BLOCK, new TableInfo(ResourceLocation.parse("blocks/dirt"), List.of()));
        // replace stores its own copy: clearing data afterwards, or the data a snapshot hands out,
        // leaves the stored table in place.
        ClientLootData.replace(data, List.of());
        data.clear();
        ClientLootData.snapshot().data().clear();
        final ClientLootData.Snapshot stored = ClientLootData.snapshot();
        // clear empties the store and, like replace, reaches the listener with the next
        // generation.
        ClientLootData.clear();

        assertEquals(1, stored.data().size());
        assertEquals(List.of(stored.generation(), stored.generation() + 1), List.of(heard.get(0).generation(), heard.get(1).generation()));
        assertTrue(ClientLootData.snapshot().data().isEmpty());
    }

    @Test
    void namesAreTranslatableWithAReadableFallback() {

        // The key is table, the namespace, the path with slashes as dots, then name.
        final Component name = LootTableNames.name(ResourceLocation.parse("chests/village/village_armorer"));
        assertEquals("table.minecraft.chests.village.village_armorer.name", ((TranslatableContents) name.getContents()).getKey());
        // As the test expects, the type folder is dropped and the next folder and last part become
        // title-cased words joined by a dash, with tnt written TNT; a lone folder stays one word,
        // and _/- with no words gives Unnamed Loot Table.
        Map.of("chests/village/village_armorer", "Village - Village Armorer", "chests", "Chests", "blocks/tnt/tnt_minecart", "TNT - TNT Minecart", "_/-", "Unnamed Loot Table")
                .forEach((table, fallback) -> assertEquals(fallback, LootTableNames.name(ResourceLocation.parse(table)).getString()));
    }

    /** Registries holding the loot tables given as id and JSON pairs. */
    static RegistryAccess registries(String... tables) {

        // Arguments alternate id then JSON, so an odd count fails on the missing last JSON; Gson's
        // JsonParser reads leniently, which lets the single-quoted JSON through.
        final Registry<LootTable> registry = new MappedRegistry<>(Registries.LOOT_TABLE, Lifecycle.stable());
        for (int index = 0; index < tables.length; index += 2)
            Registry.register(registry, ResourceLocation.parse(tables[index]), LootTable.DIRECT_CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(tables[index + 1])).getOrThrow());
        return new RegistryAccess.ImmutableRegistryAccess(List.of(registry));
    }

    static String table(String... entries) {

        return "{'pools':[{'entries':[" + String.join(",", entries) + "]}]}";
    }

    static String item(String id) {

        // The short type and bare name parse into the minecraft namespace, so item("bread") gives
        // minecraft:bread.
        return "{'type':'item','name':'" + id + "'}";
    }

    /** Writes a data pack from path and content pairs. */
    static Path pack(Path folder, Object... files) throws IOException {

        for (int index = 0; index < files.length; index += 2) {
            final Path file = folder.resolve((String) files[index]);
            Files.createDirectories(file.getParent());
            // Byte arrays are written as they are; strings have every single quote turned into a
            // double quote, an apostrophe inside a value included.
            Files.write(file, files[index + 1] instanceof byte[] bytes ? bytes : ((String) files[index + 1]).replace('\'', '"').getBytes());
        }
        return folder;
    }

    /** A gzip structure template whose block entity, in a list two levels down, names the table. */
    static byte[] structure(String lootTable) throws IOException {

        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream output = new DataOutputStream(new GZIPOutputStream(bytes))) {
            output.write(new byte[] { 10, 0, 0, 9, 0, 6, 'b', 'l', 'o', 'c', 'k', 's', 10, 0, 0, 0, 1, 3, 0, 1, 's', 0, 0, 0, 0, 10, 0, 3, 'n', 'b', 't', 8 });
            output.writeUTF("LootTable");
            output.writeUTF(lootTable);
            output.write(new byte[3]);
        }
        return bytes.toByteArray();
    }

    /** Runs a reload listener over the packs, lowest first. */
    static void reload(PreparableReloadListener listener, Path... packs) {

        final ProfilerFiller profiler = new ProfilerFiller() {};
        // completedFuture lets the barrier pass at once and Runnable::run runs every stage on this
        // thread; join waits and rethrows any failure.
        listener.reload(CompletableFuture::completedFuture, new MultiPackResourceManager(List.of(packs)), profiler, profiler, Runnable::run, Runnable::run).join();
    }

    /** "TYPE id" to the table's items. */
    static Map<String, String> catalogue(ArrayListMultimap<LootType, TableInfo> data) {

        // A TreeMap orders entries by key, type name then id, so toString gives a stable string to
        // compare.
        final Map<String, String> tables = new TreeMap<>();
        data.forEach((type, table) -> tables.put(type + " " + table.id(), table.items().toString()));
        return tables;
    }

    /** A pack with the global modifier list and the modifiers m:name, as name and JSON pairs. */
    static Path modifiers(Path pack, String global, String... modifiers) throws IOException {

        pack(pack, "data/neoforge/loot_modifiers/global_loot_modifiers.json", global);
        for (int index = 0; index < modifiers.length; index += 2)
            pack(pack, "data/m/loot_modifiers/" + modifiers[index] + ".json", modifiers[index + 1]);
        return pack;
    }

    static String modifier(String type, String table, String more) {

        // more begins with a comma and is appended after the conditions, so modifier("add", "t:a",
        // ",'item':'late'") ends in the conditions array followed by 'item':'late'.
        return "{'type':'" + type + "','conditions':[{'condition':'neoforge:loot_table_id','loot_table_id':'" + table + "'}]" + more + "}";
    }

    static Map<String, String> describe(Path... packs) {

        // A new modifier reader over TABLES with an empty condition context runs over the packs,
        // lowest first, and the catalogue is then read for those same TABLES.
        reload(new LootModifierHelper(TABLES, ICondition.IContext.EMPTY), packs);
        return catalogue(LootTableHelper.getCachedData(TABLES));
    }

    static ItemListing sells(Item item) {

        // One emerald for one of the item, with four maximum uses; each call of the listing
        // returns a new offer.
        return (trader, random) -> new MerchantOffer(new ItemCost(Items.EMERALD, 1), new ItemStack(item, 1), 4, 1, 0.05F);
    }

    static long receive(LootDataChunkPayload... payloads) {

        for (final LootDataChunkPayload payload : payloads)
            PacketDistributor.sendToPlayer(CLIENT, payload);
        // A generation unchanged from before means no transfer was completed and stored.
        return ClientLootData.snapshot().generation();
    }

    static byte[] deflate(byte[] bytes) throws IOException {

        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Closing the deflater finishes the stream; taking the bytes before that would lose its
        // end.
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(output)) {
            deflater.write(bytes);
        }
        return output.toByteArray();
    }
}
