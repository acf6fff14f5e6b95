package net.darkhax.simplelootviewer.common.impl.data;

import com.google.common.collect.ArrayListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.darkhax.simplelootviewer.common.impl.data.info.TableInfo;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;

/** Describes every loot table by the items it can give, with what loot modifiers add to it. */
public final class LootTableHelper {

    private static Map<ResourceLocation, Augmentation> augmentations = Map.of();
    private static RegistryAccess cachedRegistries;
    private static ArrayListMultimap<LootType, TableInfo> cachedData;

    private LootTableHelper() {}

    public static synchronized void updateAugmentations(final Map<ResourceLocation, Augmentation> updated) {

        augmentations = Map.copyOf(updated);
        invalidate();
    }

    /** Makes the next getCachedData rebuild, even for the same registries. */
    public static synchronized void invalidate() {

        cachedData = null;
    }

    /**
     * Returns the same instance until the registries, the augmentations or the detected
     * containers change, so callers may compare the result by identity.
     */
    public static synchronized ArrayListMultimap<LootType, TableInfo> getCachedData(final RegistryAccess registries) {

        if (cachedData == null || cachedRegistries != registries) {
            cachedRegistries = registries;
            cachedData = build(registries);
        }
        return cachedData;
    }

    private static ArrayListMultimap<LootType, TableInfo> build(final RegistryAccess registries) {

        // Each table is read as the JSON its codec writes, sorted by id.
        final RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, registries);
        final Registry<LootTable> registry = registries.registryOrThrow(Registries.LOOT_TABLE);
        final Map<ResourceLocation, JsonElement> tables = new TreeMap<>(Comparator.comparing(ResourceLocation::toString));
        for (final LootTable table : registry)
            tables.put(registry.getKey(table), LootTable.DIRECT_CODEC.encodeStart(ops, table).getOrThrow());

        final ArrayListMultimap<LootType, TableInfo> data = ArrayListMultimap.create();
        tables.forEach((id, json) -> {
            // First-seen order without repeats. The visited set stops a table that names itself,
            // directly or through others, from being walked again.
            final Set<ResourceLocation> items = new LinkedHashSet<>();
            final Set<ResourceLocation> visited = new HashSet<>(Set.of(id));
            collectTable(json, tables, items, visited);
            final Augmentation augmentation = augmentations.get(id);
            if (augmentation != null) {
                for (final ResourceLocation additional : augmentation.additionalTables())
                    if (visited.add(additional))
                        collectTable(tables.get(additional), tables, items, visited);
                items.addAll(augmentation.directItems());
            }
            if (!items.isEmpty())
                data.put(LootType.of(id), new TableInfo(id, List.copyOf(items)));
        });
        return data;
    }

    private static void collectTable(final JsonElement table, final Map<ResourceLocation, JsonElement> tables, final Set<ResourceLocation> items, final Set<ResourceLocation> visited) {

        for (final JsonElement pool : array(table, "pools"))
            for (final JsonElement entry : array(pool, "entries"))
                collectEntry(entry, tables, items, visited);
    }

    private static void collectEntry(final JsonElement entry, final Map<ResourceLocation, JsonElement> tables, final Set<ResourceLocation> items, final Set<ResourceLocation> visited) {

        final ResourceLocation type = location(entry, "type");
        if (type == null)
            return;
        switch (type.toString()) {
            case "minecraft:item": {
                final ResourceLocation item = location(entry, "name");
                if (item != null)
                    items.add(item);
                break;
            }
            case "minecraft:loot_table": {
                // The value is either the id of another table or a whole table written inline.
                final JsonElement value = entry.getAsJsonObject().get("value");
                final ResourceLocation id = location(entry, "value");
                if (id != null && visited.add(id))
                    collectTable(tables.get(id), tables, items, visited);
                else if (value != null && value.isJsonObject())
                    collectTable(value, tables, items, visited);
                break;
            }
            case "minecraft:alternatives":
            case "minecraft:group":
            case "minecraft:sequence":
                for (final JsonElement child : array(entry, "children"))
                    collectEntry(child, tables, items, visited);
                break;
            default:
                // Tags, dynamic and empty entries, and unknown types, give no item.
                break;
        }
    }

    private static JsonArray array(final JsonElement element, final String field) {

        final JsonElement value = element != null && element.isJsonObject() ? element.getAsJsonObject().get(field) : null;
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    /** Reads a string field as an id; null when it is missing, not a string or not a valid id. */
    private static ResourceLocation location(final JsonElement element, final String field) {

        final JsonElement value = element.isJsonObject() ? element.getAsJsonObject().get(field) : null;
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() ? ResourceLocation.tryParse(value.getAsString()) : null;
    }

    /** What data-driven loot modifiers add to one table: whole other tables and single items. */
    public record Augmentation(List<ResourceLocation> additionalTables, List<ResourceLocation> directItems) {}
}
