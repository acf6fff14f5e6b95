package net.darkhax.simplelootviewer.common.impl.data;

import com.google.common.collect.ArrayListMultimap;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import net.darkhax.simplelootviewer.common.impl.data.info.TableInfo;
import net.darkhax.simplelootviewer.common.impl.data.info.TradeInfo;

/** Holds the loot and trade data received from the server. */
public final class ClientLootData {

    /**
     * Only copies of this map ever leave the class, so readers cannot change the stored data.
     */
    private static ArrayListMultimap<LootType, TableInfo> data = ArrayListMultimap.create();
    private static List<TradeInfo> trades = List.of();
    private static long generation;
    private static Consumer<Snapshot> listener = snapshot -> {};

    private ClientLootData() {}

    /**
     * Gets the current data generation together with a copy of the loot data and the trades.
     */
    public static synchronized Snapshot snapshot() {

        // The map is copied per call, and trades can be shared because the stored list is
        // immutable.
        return new Snapshot(generation, ArrayListMultimap.create(data), trades);
    }

    /**
     * Replaces all data under the lock and notifies the listener after releasing it.
     */
    public static void replace(final ArrayListMultimap<LootType, TableInfo> updatedData, final List<TradeInfo> updatedTrades) {

        final Snapshot snapshot;
        final Consumer<Snapshot> currentListener;
        synchronized (ClientLootData.class) {
            data = ArrayListMultimap.create(Objects.requireNonNull(updatedData));
            trades = List.copyOf(Objects.requireNonNull(updatedTrades));
            // The generation rises under the lock, so each snapshot has a distinct number and a
            // newer one always has a higher value.
            snapshot = new Snapshot(++generation, ArrayListMultimap.create(data), trades);
            currentListener = listener;
        }
        // Runs after the lock is released, so a slow listener does not block readers. Two
        // concurrent replace calls may notify out of order, so compare generations.
        currentListener.accept(snapshot);
    }

    public static void clear() {

        replace(ArrayListMultimap.create(), List.of());
    }

    /** Sets the listener that receives a snapshot each time the data is replaced. */
    public static synchronized void setListener(final Consumer<Snapshot> updatedListener) {

        listener = Objects.requireNonNull(updatedListener);
    }

    public record Snapshot(long generation, ArrayListMultimap<LootType, TableInfo> data, List<TradeInfo> trades) {}
}
