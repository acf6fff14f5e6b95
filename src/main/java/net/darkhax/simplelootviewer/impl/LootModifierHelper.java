/*
 * Reads NeoForge data-driven loot modifiers from JSON and describes what each one adds, without
 * running any modifier code. It also scans structure templates for containers that name a loot
 * table. As a reload listener, prepare first loads every modifier file and keeps only the ids
 * enabled by the stacked global modifier lists, in list order. It then scans the structure NBT
 * templates and stores the container table ids in preparedContainerTables. apply reads that field,
 * so it relies on prepare having run first in the same reload. For each enabled modifier whose
 * conditions pass, apply maps its target tables to the tables and items it adds, then publishes
 * both results as unmodifiable snapshots.
 */
package net.darkhax.simplelootviewer.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.darkhax.simplelootviewer.common.impl.SimpleLootViewer;
import net.darkhax.simplelootviewer.common.impl.data.LootTableHelper;
import net.darkhax.simplelootviewer.common.impl.data.LootType;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.neoforge.common.conditions.ConditionalOps;
import net.neoforged.neoforge.common.conditions.ICondition;

/**
 * Reads NeoForge data-driven loot modifiers and classifies their effects without
 * evaluating arbitrary modifier code.
 */
public final class LootModifierHelper extends SimpleJsonResourceReloadListener {

    /**
     * Shared by the parent listener, which parses each modifier file, and by prepare, which parses
     * the global list.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Full resource path including the extension; getResourceStack returns every pack's copy, so
     * the lists from several packs are merged in stack order.
     */
    private static final ResourceLocation GLOBAL_LIST = ResourceLocation.fromNamespaceAndPath(
            "neoforge", "loot_modifiers/global_loot_modifiers.json");
    /**
     * Each of these string fields that parses as a location adds one table; Set.of has no defined
     * iteration order, so with several fields present the order of the resulting tables is not
     * fixed.
     */
    private static final Set<String> ADDITIONAL_TABLE_FIELDS = Set.of("table", "loot_table", "lootTable");

    /**
     * Built once per listener from the registries and condition context of the reload that created
     * it, and used only to test each modifier's resource conditions.
     */
    private final DynamicOps<JsonElement> conditionalOps;
    /**
     * Written by prepare and read by apply in the same reload; it stays empty until the first
     * prepare completes.
     */
    private Set<ResourceLocation> preparedContainerTables = Set.of();

    public LootModifierHelper(HolderLookup.Provider registries, ICondition.IContext conditionContext) {
        // The parent scans the loot_modifiers directory of every namespace and keys each parsed
        // file by its path without the extension.
        super(GSON, "loot_modifiers");
        this.conditionalOps = new ConditionalOps<>(RegistryOps.create(JsonOps.INSTANCE, registries), conditionContext);
    }

    @Override
    protected Map<ResourceLocation, JsonElement> prepare(ResourceManager resourceManager, ProfilerFiller profiler) {
        // Holds every parsed modifier whether enabled or not; only ids named by a global list
        // survive the filter below.
        final Map<ResourceLocation, JsonElement> availableModifiers = super.prepare(resourceManager, profiler);
        // A list rather than a set, so that re-listing an id moves it to the end and the final
        // order follows the last pack that named it.
        final List<ResourceLocation> enabledModifiers = new ArrayList<>();

        for (final Resource resource : resourceManager.getResourceStack(GLOBAL_LIST)) {
            try (final Reader reader = resource.openAsReader()) {
                final JsonObject root = GsonHelper.fromJson(GSON, reader, JsonObject.class);
                // With replace set, every id gathered from earlier copies is discarded before this
                // copy's entries are added.
                if (GsonHelper.getAsBoolean(root, "replace", false)) {
                    enabledModifiers.clear();
                }
                final JsonArray entries = GsonHelper.getAsJsonArray(root, "entries");
                for (int index = 0; index < entries.size(); index++) {
                    final ResourceLocation id = ResourceLocation
                            .parse(GsonHelper.convertToString(entries.get(index), "entries[" + index + "]"));
                    // Removing before adding moves a duplicate to its newest position; for
                    // example, pack A listing [a, b] and pack B listing [a] yields [b, a].
                    enabledModifiers.remove(id);
                    enabledModifiers.add(id);
                }
            } catch (final RuntimeException | IOException exception) {
                // A malformed copy only loses its own remaining entries; any clear or additions
                // already made from it are kept.
                SimpleLootViewer.LOG.warn("Could not inspect global loot modifier list in data pack {}.",
                        resource.sourcePackId(), exception);
            }
        }

        // Insertion order follows the enabled list, and ids with no matching modifier file are
        // dropped without a warning.
        final Map<ResourceLocation, JsonElement> selectedModifiers = new LinkedHashMap<>();
        for (final ResourceLocation id : enabledModifiers) {
            final JsonElement json = availableModifiers.get(id);
            if (json != null) {
                selectedModifiers.put(id, json);
            }
        }
        // The structure scan runs here, so apply only has to publish the stored result.
        this.preparedContainerTables = readStructureContainerTables(resourceManager);
        return selectedModifiers;
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> modifiers, ResourceManager resourceManager, ProfilerFiller profiler) {
        // Accumulates per target table across all modifiers, in the order the targets are first
        // seen.
        final Map<ResourceLocation, MutableAugmentation> discovered = new LinkedHashMap<>();
        int describedModifiers = 0;
        int unsupportedModifiers = 0;

        for (final Map.Entry<ResourceLocation, JsonElement> entry : modifiers.entrySet()) {
            final JsonElement json = entry.getValue();
            // Non-object files and modifiers whose conditions fail are skipped and count as
            // neither described nor unsupported.
            if (!json.isJsonObject() || !conditionsMatch(json)) {
                continue;
            }

            final JsonObject modifier = json.getAsJsonObject();
            // Targets come only from loot_table_id conditions, reached directly or through
            // combinator terms; a modifier with no such condition is counted as unsupported.
            final Set<ResourceLocation> targets = readTargets(modifier.get("conditions"));
            if (targets.isEmpty()) {
                unsupportedModifiers++;
                continue;
            }

            final Set<ResourceLocation> additionalTables = readAdditionalTables(modifier);
            final Set<ResourceLocation> directItems = readDirectItems(modifier);
            // A target alone is not enough: the modifier must also name a readable table or item
            // to be described.
            if (additionalTables.isEmpty() && directItems.isEmpty()) {
                unsupportedModifiers++;
                continue;
            }

            // Every target receives the same tables and items; the sets drop duplicates when two
            // modifiers add the same entry to one table.
            for (final ResourceLocation target : targets) {
                final MutableAugmentation augmentation = discovered.computeIfAbsent(target, ignored -> new MutableAugmentation());
                augmentation.additionalTables.addAll(additionalTables);
                augmentation.directItems.addAll(directItems);
            }
            describedModifiers++;
        }

        // List.copyOf produces unmodifiable lists for publishing; the totals add up per target, so
        // a table added to two targets counts twice.
        final Map<ResourceLocation, LootTableHelper.Augmentation> snapshot = new LinkedHashMap<>();
        int additionalTableCount = 0;
        int directItemCount = 0;
        for (final Map.Entry<ResourceLocation, MutableAugmentation> entry : discovered.entrySet()) {
            final List<ResourceLocation> additionalTables = List.copyOf(entry.getValue().additionalTables);
            final List<ResourceLocation> directItems = List.copyOf(entry.getValue().directItems);
            snapshot.put(entry.getKey(), new LootTableHelper.Augmentation(additionalTables, directItems));
            additionalTableCount += additionalTables.size();
            directItemCount += directItems.size();
        }

        // Both snapshots are published only at this point, during apply.
        LootType.updateDetectedContainerTables(this.preparedContainerTables);
        LootTableHelper.updateAugmentations(snapshot);
        SimpleLootViewer.LOG.info(
                "Described {} data-driven loot modifiers across {} target tables: {} additional tables and {} direct items. Detected {} structure-container loot tables. {} active modifiers require custom runtime logic.",
                describedModifiers, snapshot.size(), additionalTableCount, directItemCount, this.preparedContainerTables.size(), unsupportedModifiers);
    }

    /**
     * Any exception during evaluation treats the modifier as disabled and is logged only at debug
     * level.
     */
    private boolean conditionsMatch(JsonElement json) {
        try {
            return ICondition.conditionsMatched(this.conditionalOps, json);
        } catch (final RuntimeException exception) {
            SimpleLootViewer.LOG.debug("Could not evaluate resource conditions while inspecting a loot modifier.", exception);
            return false;
        }
    }

    private static Set<ResourceLocation> readTargets(JsonElement conditions) {
        final Set<ResourceLocation> targets = new LinkedHashSet<>();
        collectTargets(conditions, targets);
        return targets;
    }

    /**
     * Walks arrays and the terms of any_of, all_of and alternative conditions, comparing only the
     * path of the condition type. For example,
     * {"condition":"neoforge:loot_table_id","loot_table_id":"minecraft:chests/simple_dungeon"}
     * adds minecraft:chests/simple_dungeon. All other condition types, including missing or
     * unparseable ones, are ignored, so the terms of all_of are collected as if they were
     * alternatives.
     */
    private static void collectTargets(JsonElement element, Set<ResourceLocation> targets) {
        if (element == null || element.isJsonNull()) {
            return;
        }
        if (element.isJsonArray()) {
            for (final JsonElement child : element.getAsJsonArray()) {
                collectTargets(child, targets);
            }
            return;
        }
        if (!element.isJsonObject()) {
            return;
        }

        final JsonObject condition = element.getAsJsonObject();
        final String type = readString(condition, "condition");
        final ResourceLocation conditionType = type == null ? null : ResourceLocation.tryParse(type);
        if (conditionType == null) {
            return;
        }

        if ("loot_table_id".equals(conditionType.getPath())) {
            addLocation(targets, readString(condition, "loot_table_id"));
        } else if ("any_of".equals(conditionType.getPath())
                || "all_of".equals(conditionType.getPath())
                || "alternative".equals(conditionType.getPath())) {
            collectTargets(condition.get("terms"), targets);
        }
    }

    private static Set<ResourceLocation> readAdditionalTables(JsonObject modifier) {
        final Set<ResourceLocation> tables = new LinkedHashSet<>();
        for (final String field : ADDITIONAL_TABLE_FIELDS) {
            addLocation(tables, readString(modifier, field));
        }
        return tables;
    }

    /**
     * Reads the single item field only when the type path is exactly add or contains add_item or
     * add_drop. For example, a path of add_item_to_chest matches and a path of replace does not.
     */
    private static Set<ResourceLocation> readDirectItems(JsonObject modifier) {
        final Set<ResourceLocation> items = new LinkedHashSet<>();
        final String type = readString(modifier, "type");
        final ResourceLocation modifierType = type == null ? null : ResourceLocation.tryParse(type);
        if (modifierType == null) {
            return items;
        }

        final String path = modifierType.getPath();
        if ("add".equals(path) || path.contains("add_item") || path.contains("add_drop")) {
            addLocation(items, readString(modifier, "item"));
        }
        return items;
    }

    /**
     * Every .nbt resource under structure is read. A failure is counted and logged at debug level,
     * with one warning for the total at the end.
     */
    private static Set<ResourceLocation> readStructureContainerTables(ResourceManager resourceManager) {
        final Set<ResourceLocation> tableIds = new LinkedHashSet<>();
        int unreadableStructures = 0;
        for (final Map.Entry<ResourceLocation, Resource> entry : resourceManager.listResources(
                "structure", id -> id.getPath().endsWith(".nbt")).entrySet()) {
            try (final InputStream input = entry.getValue().open()) {
                // The accounter quota is 64 × 1024 × 1024 = 67,108,864 bytes per template.
                final CompoundTag structure = NbtIo.readCompressed(input, NbtAccounter.create(64 * 1024 * 1024));
                collectContainerLootTables(structure, tableIds);
            } catch (final IOException | RuntimeException exception) {
                unreadableStructures++;
                SimpleLootViewer.LOG.debug("Could not inspect structure {} for container loot tables.", entry.getKey(), exception);
            }
        }

        if (unreadableStructures > 0) {
            SimpleLootViewer.LOG.warn("Could not inspect {} structure templates while classifying container loot.",
                    unreadableStructures);
        }
        // Returned as an unmodifiable copy so that apply can publish it directly.
        return Set.copyOf(tableIds);
    }

    /**
     * Depth-first over every compound and list at any depth. Each compound holding a string
     * LootTable contributes one id, and all other tag types end the walk.
     */
    private static void collectContainerLootTables(Tag tag, Set<ResourceLocation> tableIds) {
        if (tag instanceof final CompoundTag compound) {
            if (compound.contains("LootTable", Tag.TAG_STRING)) {
                addLocation(tableIds, compound.getString("LootTable"));
            }
            for (final String key : compound.getAllKeys()) {
                final Tag child = compound.get(key);
                if (child != null) {
                    collectContainerLootTables(child, tableIds);
                }
            }
        } else if (tag instanceof final ListTag list) {
            for (final Tag child : list) {
                collectContainerLootTables(child, tableIds);
            }
        }
    }

    /**
     * Returns null for a missing field, an object, an array, a number or a boolean, so a
     * non-string value is ignored rather than converted.
     */
    private static String readString(JsonObject object, String field) {
        final JsonElement value = object.get(field);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
                ? value.getAsString()
                : null;
    }

    /**
     * Null or unparseable values are skipped without a warning.
     */
    private static void addLocation(Set<ResourceLocation> locations, String value) {
        if (value != null) {
            final ResourceLocation location = ResourceLocation.tryParse(value);
            if (location != null) {
                locations.add(location);
            }
        }
    }

    /**
     * Mutable per-target accumulator used only inside apply and converted to an Augmentation
     * before publishing.
     */
    private static final class MutableAugmentation {

        private final Set<ResourceLocation> additionalTables = new LinkedHashSet<>();
        private final Set<ResourceLocation> directItems = new LinkedHashSet<>();
    }
}
