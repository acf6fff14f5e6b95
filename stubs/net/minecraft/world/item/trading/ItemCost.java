// Stand-in for Minecraft's ItemCost.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class ItemCost {

    private final ItemStack itemStack;

    /**
     * No component predicate, unlike the game's record.
     */
    public ItemCost(ItemLike item, int count) {
        this.itemStack = new ItemStack(item, count);
    }

    public ItemStack itemStack() {
        return this.itemStack;
    }
}
