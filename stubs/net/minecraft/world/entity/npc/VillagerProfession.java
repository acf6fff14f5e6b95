// Stand-in for Minecraft's VillagerProfession.
package net.minecraft.world.entity.npc;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class VillagerProfession {

    /**
     * Only two of the game's professions, with no workstation, requested items or work sound.
     */
    public static final VillagerProfession FARMER = register("farmer");
    public static final VillagerProfession LIBRARIAN = register("librarian");

    private VillagerProfession() {}

    private static VillagerProfession register(String name) {
        return Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, ResourceLocation.withDefaultNamespace(name), new VillagerProfession());
    }
}
