package net.darkhax.simplelootviewer.common.impl.data;

import java.util.Locale;
import java.util.Set;
import java.util.StringJoiner;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Creates concise fallback names from namespaced loot-table path components.
 */
public final class LootTableNames {

    private static final Set<String> CATEGORY_FOLDERS = Set.of("chests", "blocks", "entities", "gameplay", "archaeology", "dispensers");

    private LootTableNames() {}

    /**
     * Returns a translatable component for the table, falling back to a readable
     * form of its path with capitalized words and a dash between each path section.
     */
    public static Component name(final ResourceLocation location) {

        // For minecraft:chests/abandoned_mineshaft the key is
        // "table.minecraft.chests.abandoned_mineshaft.name".
        return Component.translatableWithFallback(
                location.toLanguageKey("table").replace('/', '.') + ".name",
                readablePath(location.getPath()));
    }

    /** Converts a path to readable words, skipping a leading category folder. */
    static String readablePath(final String path) {

        final String[] parts = path.split("/");
        // The folder is only dropped when more sections follow, so a bare "chests" still reads
        // "Chests".
        final int start = parts.length > 1 && CATEGORY_FOLDERS.contains(parts[0]) ? 1 : 0;
        final StringJoiner joiner = new StringJoiner(" - ");
        for (int index = start; index < parts.length; index++) {
            final StringJoiner wordJoiner = new StringJoiner(" ");
            // Splits on runs of _, - or ., so "chests/village/village_armorer" gives "Village -
            // Village Armorer". Only the first letter changes case.
            for (final String word : parts[index].split("[_\\-.]+"))
                if (!word.isEmpty())
                    wordJoiner.add(word.equals("tnt") ? "TNT" : word.substring(0, 1).toUpperCase(Locale.ROOT) + word.substring(1));
            if (wordJoiner.length() > 0)
                joiner.add(wordJoiner.toString());
        }
        // An empty path, or one made only of separators, yields no words.
        return joiner.length() == 0 ? "Unnamed Loot Table" : joiner.toString();
    }
}
