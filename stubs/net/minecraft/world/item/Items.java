// Stand-in for Minecraft's Items.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {

    /**
     * Only six of the game's items, all with default properties, so bread here gives no food.
     */
    public static final Item BOOK = register("book");
    public static final Item BREAD = register("bread");
    public static final Item COMPASS = register("compass");
    public static final Item EMERALD = register("emerald");
    public static final Item SAND = register("sand");
    public static final Item WHEAT = register("wheat");

    private static Item register(String name) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), new Item(new Item.Properties()));
    }
}
