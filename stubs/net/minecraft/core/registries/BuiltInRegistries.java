// Stand-in for Minecraft's BuiltInRegistries: the static registries used here.
package net.minecraft.core.registries;

import com.mojang.serialization.Lifecycle;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {

    public static final Registry<Item> ITEM = new MappedRegistry<>(Registries.ITEM, Lifecycle.stable());
    public static final Registry<VillagerProfession> VILLAGER_PROFESSION = new MappedRegistry<>(Registries.VILLAGER_PROFESSION, Lifecycle.stable());
    public static final Registry<VillagerType> VILLAGER_TYPE = new MappedRegistry<>(Registries.VILLAGER_TYPE, Lifecycle.stable());

    static {
        // The game's bootstrap: the vanilla villager types are registered before anyone iterates them.
        try {
            Class.forName(VillagerType.class.getName());
        } catch (ClassNotFoundException exception) {
            throw new ExceptionInInitializerError(exception);
        }
    }

    private BuiltInRegistries() {}
}
