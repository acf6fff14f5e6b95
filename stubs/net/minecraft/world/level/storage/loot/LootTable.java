// Stand-in for Minecraft's LootTable: keeps the JSON it was read from, and its codec writes that JSON
// back, since nothing here rolls loot.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public class LootTable {

    public static final Codec<LootTable> DIRECT_CODEC = new Codec<>() {

        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, LootTable input) {
            return DataResult.success((T) input.json.deepCopy());
        }

        @Override
        public <T> DataResult<LootTable> parse(DynamicOps<T> ops, T input) {
            return DataResult.success(new LootTable(((JsonElement) input).deepCopy()));
        }
    };

    private final JsonElement json;

    private LootTable(JsonElement json) {
        this.json = json;
    }
}
