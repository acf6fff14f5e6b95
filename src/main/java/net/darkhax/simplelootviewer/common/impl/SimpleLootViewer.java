package net.darkhax.simplelootviewer.common.impl;

import net.darkhax.simplelootviewer.common.impl.data.LootTableHelper;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SimpleLootViewer {

    public static final String MOD_ID = "simplelootviewer";
    public static final Logger LOG = LoggerFactory.getLogger(MOD_ID);

    private SimpleLootViewer() {}

    public static ResourceLocation id(final String path) {

        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * Called on every reload. The loot tables may have changed even when the registry instance has
     * not, so loot data built before the reload is dropped.
     */
    public static void updateRegistryAccess(final RegistryAccess registries) {

        LootTableHelper.invalidate();
    }
}
