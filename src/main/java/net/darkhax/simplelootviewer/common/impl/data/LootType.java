package net.darkhax.simplelootviewer.common.impl.data;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** The viewer's category of a loot table, taken from the first folder of its path. */
public enum LootType {

    CHEST,
    BLOCK,
    ENTITY,
    ARCHAEOLOGY,
    GAMEPLAY,
    OTHER;

    /** Tables that a structure's container names, so they are chest loot wherever they are kept. */
    private static volatile Set<ResourceLocation> detectedContainerTables = Set.of();

    public static void updateDetectedContainerTables(final Set<ResourceLocation> tables) {

        detectedContainerTables = Set.copyOf(tables);
        LootTableHelper.invalidate();
    }

    public static LootType of(final ResourceLocation table) {

        final String path = table.getPath();
        final int slash = path.indexOf('/');
        switch (slash < 0 ? "" : path.substring(0, slash)) {
            case "chests":
            case "dispensers":
                return CHEST;
            case "blocks":
                return BLOCK;
            case "entities":
                return ENTITY;
            case "archaeology":
                return ARCHAEOLOGY;
            case "gameplay":
                return GAMEPLAY;
            default:
                return detectedContainerTables.contains(table) ? CHEST : OTHER;
        }
    }
}
