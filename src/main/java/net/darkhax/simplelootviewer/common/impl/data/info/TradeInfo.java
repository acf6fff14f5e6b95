package net.darkhax.simplelootviewer.common.impl.data.info;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.trading.MerchantOffer;

/**
 * One offer of a profession level, with the villager types that give it. Wandering-trader offers
 * carry their pool in the level and no types.
 */
public record TradeInfo(ResourceLocation profession, int level, List<ResourceLocation> types, MerchantOffer offer) {

    public static final StreamCodec<RegistryFriendlyByteBuf, List<TradeInfo>> LIST_STREAM = StreamCodec.of((buffer, trades) -> {

        buffer.writeVarInt(trades.size());
        for (final TradeInfo trade : trades) {
            buffer.writeResourceLocation(trade.profession());
            buffer.writeVarInt(trade.level());
            buffer.writeCollection(trade.types(), FriendlyByteBuf::writeResourceLocation);
            MerchantOffer.STREAM_CODEC.encode(buffer, trade.offer());
        }
    }, buffer -> {

        final int count = buffer.readVarInt();
        final List<TradeInfo> trades = new ArrayList<>();
        // The fields are read in the order they are written above.
        for (int index = 0; index < count; index++)
            trades.add(new TradeInfo(buffer.readResourceLocation(), buffer.readVarInt(), buffer.readList(FriendlyByteBuf::readResourceLocation), MerchantOffer.STREAM_CODEC.decode(buffer)));
        return trades;
    });
}
