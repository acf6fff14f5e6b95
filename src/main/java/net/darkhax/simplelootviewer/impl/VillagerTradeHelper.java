/*
 * Captures villager and wandering-trader listings from trade events, then turns them into concrete
 * TradeInfo offers. It does this by calling each listing with a throwaway entity and a seeded
 * random source. The capture methods and build's snapshot step lock on the class, so build copies
 * the stored lists under the lock and generates offers outside it. Villager offers are generated
 * once per villager type with one seed, and matching results are merged into variants that record
 * which types produce them. Output is ordered by profession id, then level and listing index,
 * followed by the wandering-trader pool 1 and pool 2 entries.
 */
package net.darkhax.simplelootviewer.impl;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.darkhax.simplelootviewer.common.impl.SimpleLootViewer;
import net.darkhax.simplelootviewer.common.impl.data.info.TradeInfo;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;
import net.neoforged.neoforge.event.village.WandererTradesEvent;

public final class VillagerTradeHelper {

    private static final ResourceLocation WANDERING_TRADER = ResourceLocation.withDefaultNamespace("wandering_trader");
    /**
     * Keyed by profession instance; a later event for the same profession replaces all of its
     * levels.
     */
    private static final Map<VillagerProfession, Int2ObjectMap<List<VillagerTrades.ItemListing>>> VILLAGER_TRADES = new IdentityHashMap<>();
    /**
     * Both wandering pools stay empty until a wanderer trade event is captured.
     */
    private static List<VillagerTrades.ItemListing> wanderingCommon = List.of();
    private static List<VillagerTrades.ItemListing> wanderingRare = List.of();

    private VillagerTradeHelper() {}

    public static synchronized void capture(VillagerTradesEvent event) {
        final Int2ObjectMap<List<VillagerTrades.ItemListing>> levels = new Int2ObjectOpenHashMap<>();
        // Each level's list is copied, so later changes to the event's lists are not seen.
        event.getTrades().int2ObjectEntrySet().forEach(entry -> levels.put(entry.getIntKey(), List.copyOf(entry.getValue())));
        VILLAGER_TRADES.put(event.getType(), levels);
    }

    public static synchronized void capture(WandererTradesEvent event) {
        wanderingCommon = List.copyOf(event.getGenericTrades());
        wanderingRare = List.copyOf(event.getRareTrades());
    }

    public static List<TradeInfo> build(ServerLevel level) {
        final List<ProfessionTrades> professions;
        final List<VillagerTrades.ItemListing> common;
        final List<VillagerTrades.ItemListing> rare;
        // Only the snapshot is taken under the lock; offer generation below can be slow and runs
        // without it.
        synchronized (VillagerTradeHelper.class) {
            professions = VILLAGER_TRADES.entrySet().stream()
                    .map(entry -> new ProfessionTrades(entry.getKey(), copy(entry.getValue())))
                    .sorted(Comparator.comparing(entry -> id(entry.profession()).toString()))
                    .toList();
            common = wanderingCommon;
            rare = wanderingRare;
        }

        final List<TradeInfo> result = new ArrayList<>();
        // If creation returns null, all villager trades are skipped but the wandering-trader pools
        // are still processed.
        final Villager villager = EntityType.VILLAGER.create(level);
        if (villager != null) {
            for (final ProfessionTrades profession : professions) {
                final ResourceLocation professionId = id(profession.profession());
                profession.levels().int2ObjectEntrySet().stream()
                        .sorted(Comparator.comparingInt(Int2ObjectMap.Entry::getIntKey))
                        .forEach(entry -> addVillagerLevel(result, villager, profession.profession(),
                                professionId, entry.getIntKey(), entry.getValue()));
            }
            // The same entity is reused for every listing and discarded once all professions are
            // done.
            villager.discard();
        }

        final WanderingTrader wanderingTrader = EntityType.WANDERING_TRADER.create(level);
        if (wanderingTrader != null) {
            // The pool number becomes the level field of each TradeInfo and feeds the seed; pool 1
            // holds the common trades and pool 2 the rare ones.
            addWanderingPool(result, wanderingTrader, 1, common);
            addWanderingPool(result, wanderingTrader, 2, rare);
            wanderingTrader.discard();
        }
        SimpleLootViewer.LOG.info("Processed {} villager and wandering-trader offers.", result.size());
        return List.copyOf(result);
    }

    private static void addVillagerLevel(List<TradeInfo> result, Villager villager,
            VillagerProfession profession, ResourceLocation professionId, int level,
            List<VillagerTrades.ItemListing> listings) {
        for (int listingIndex = 0; listingIndex < listings.size(); listingIndex++) {
            final VillagerTrades.ItemListing listing = listings.get(listingIndex);
            // The same fixed seed is used for every villager type, so offers that only
            // differ by type can be grouped together.
            final long seed = 31L * professionId.hashCode() + 17L * level + listingIndex;
            final List<OfferVariant> variants = new ArrayList<>();
            // Every registered type is tried on the one entity. A fresh RandomSource per type
            // gives each type the same random sequence.
            for (final VillagerType villagerType : BuiltInRegistries.VILLAGER_TYPE) {
                villager.setVillagerData(new VillagerData(villagerType, profession, level));
                try {
                    final MerchantOffer offer = listing.getOffer(villager, RandomSource.create(seed));
                    // A null offer leaves this type out of every variant for the listing.
                    if (offer == null) {
                        continue;
                    }
                    // Linear search for an equal earlier offer. If plains and desert produce the
                    // same offer they share one variant with both ids, while a different taiga
                    // offer gets its own variant.
                    final OfferVariant variant = variants.stream()
                            .filter(candidate -> sameOffer(candidate.offer, offer))
                            .findFirst()
                            .orElseGet(() -> {
                                final OfferVariant added = new OfferVariant(offer);
                                variants.add(added);
                                return added;
                            });
                    variant.types.add(id(villagerType));
                } catch (RuntimeException exception) {
                    SimpleLootViewer.LOG.warn("Could not inspect villager trade {} level {} entry {} for type {}.",
                            professionId, level, listingIndex, id(villagerType), exception);
                }
            }
            // One TradeInfo per distinct variant, in the order the variants were first produced.
            variants.forEach(offerVariant -> result.add(new TradeInfo(
                    professionId, level, offerVariant.types, offerVariant.offer)));
        }
    }

    private static void addWanderingPool(List<TradeInfo> result, WanderingTrader trader, int pool,
            List<VillagerTrades.ItemListing> listings) {
        for (int listingIndex = 0; listingIndex < listings.size(); listingIndex++) {
            try {
                final MerchantOffer offer = listings.get(listingIndex)
                        .getOffer(trader, RandomSource.create(31L * pool + listingIndex));
                if (offer != null) {
                    result.add(new TradeInfo(WANDERING_TRADER, pool, List.of(), offer));
                }
            } catch (RuntimeException exception) {
                SimpleLootViewer.LOG.warn("Could not inspect wandering-trader pool {} entry {}.",
                        pool, listingIndex, exception);
            }
        }
    }

    /**
     * Two offers count as the same when their costs and result match by item and count and their
     * uses, xp and price multiplier are equal.
     */
    private static boolean sameOffer(MerchantOffer first, MerchantOffer second) {
        return sameItemAndCount(first.getBaseCostA(), second.getBaseCostA())
                && sameItemAndCount(first.getCostB(), second.getCostB())
                && sameItemAndCount(first.getResult(), second.getResult())
                && first.getMaxUses() == second.getMaxUses()
                && first.getXp() == second.getXp()
                && Float.compare(first.getPriceMultiplier(), second.getPriceMultiplier()) == 0;
    }

    private static boolean sameItemAndCount(ItemStack first, ItemStack second) {
        // isSameItem compares only the item, so stacks that differ only in data components count
        // as the same.
        return first.getCount() == second.getCount() && ItemStack.isSameItem(first, second);
    }

    /**
     * Gives build its own map and lists, so iteration outside the lock does not share the stored
     * ones.
     */
    private static Int2ObjectMap<List<VillagerTrades.ItemListing>> copy(
            Int2ObjectMap<List<VillagerTrades.ItemListing>> source) {
        final Int2ObjectMap<List<VillagerTrades.ItemListing>> copy = new Int2ObjectOpenHashMap<>();
        source.int2ObjectEntrySet().forEach(entry -> copy.put(entry.getIntKey(), List.copyOf(entry.getValue())));
        return copy;
    }

    /**
     * Registry key of the profession; null if it is not registered.
     */
    private static ResourceLocation id(VillagerProfession profession) {
        return BuiltInRegistries.VILLAGER_PROFESSION.getKey(profession);
    }

    private static ResourceLocation id(VillagerType type) {
        return BuiltInRegistries.VILLAGER_TYPE.getKey(type);
    }

    /**
     * Pairs a profession with its copied level map for sorting and iteration outside the lock.
     */
    private record ProfessionTrades(VillagerProfession profession, Int2ObjectMap<List<VillagerTrades.ItemListing>> levels) {}

    private static final class OfferVariant {

        private final MerchantOffer offer;
        /**
         * Filled as matching types are found and passed to TradeInfo as the same list once all
         * types have been tried.
         */
        private final List<ResourceLocation> types = new ArrayList<>();

        private OfferVariant(MerchantOffer offer) {
            this.offer = offer;
        }
    }
}
