// Stand-in for Minecraft's MerchantOffer: costs, result, uses, xp and price multiplier, without the
// state of a trade in progress.
package net.minecraft.world.item.trading;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public class MerchantOffer {

    public static final StreamCodec<RegistryFriendlyByteBuf, MerchantOffer> STREAM_CODEC = StreamCodec.of((buffer, offer) -> {
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, offer.baseCostA);
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, offer.result);
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, offer.costB);
        // Uses, the out-of-stock flag, the special price difference and demand are not written,
        // though Minecraft's codec carries them, so these bytes differ from a real offer's.
        buffer.writeInt(offer.maxUses);
        buffer.writeInt(offer.xp);
        buffer.writeFloat(offer.priceMultiplier);
    }, buffer -> {
        final ItemStack baseCostA = ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer);
        final ItemStack result = ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer);
        return new MerchantOffer(baseCostA, ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer), result, buffer.readInt(), buffer.readInt(), buffer.readFloat());
    });

    private final ItemStack baseCostA;
    private final ItemStack costB;
    private final ItemStack result;
    private final int maxUses;
    private final int xp;
    private final float priceMultiplier;

    public MerchantOffer(ItemCost baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA, Optional.empty(), result, maxUses, xp, priceMultiplier);
    }

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA.itemStack(), costB.map(ItemCost::itemStack).orElse(ItemStack.EMPTY), result, maxUses, xp, priceMultiplier);
    }

    private MerchantOffer(ItemStack baseCostA, ItemStack costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.baseCostA = baseCostA;
        this.costB = costB;
        this.result = result;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    public ItemStack getBaseCostA() {
        return this.baseCostA;
    }

    public ItemStack getCostB() {
        return this.costB;
    }

    public ItemStack getResult() {
        return this.result;
    }

    public int getMaxUses() {
        return this.maxUses;
    }

    public int getXp() {
        return this.xp;
    }

    public float getPriceMultiplier() {
        return this.priceMultiplier;
    }
}
