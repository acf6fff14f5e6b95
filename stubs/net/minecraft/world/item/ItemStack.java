// Stand-in for Minecraft's ItemStack: an item and a count, with no components.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {

    public static final ItemStack EMPTY = new ItemStack(null, 0);
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of((buffer, stack) -> {
        buffer.writeVarInt(stack.isEmpty() ? 0 : stack.count);
        if (!stack.isEmpty()) {
            // Writes the item's id as text and no components, while Minecraft's codec writes a
            // registry number and the stack's component changes.
            buffer.writeResourceLocation(BuiltInRegistries.ITEM.getKey(stack.item));
        }
    }, buffer -> {
        final int count = buffer.readVarInt();
        return count <= 0 ? EMPTY : new ItemStack(BuiltInRegistries.ITEM.get(buffer.readResourceLocation()), count);
    });

    private final Item item;
    private final int count;

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public static boolean isSameItem(ItemStack first, ItemStack second) {
        return first.item == second.item;
    }

    public int getCount() {
        return this.count;
    }

    public boolean isEmpty() {
        return this.item == null || this.count <= 0;
    }

    @Override
    public String toString() {
        return this.count + " " + this.item;
    }
}
