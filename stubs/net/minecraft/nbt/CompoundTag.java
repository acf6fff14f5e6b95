// Stand-in for Minecraft's CompoundTag.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {

    private final Map<String, Tag> tags = new LinkedHashMap<>();

    void put(String key, Tag tag) {
        this.tags.put(key, tag);
    }

    public Tag get(String key) {
        return this.tags.get(key);
    }

    public Set<String> getAllKeys() {
        return this.tags.keySet();
    }

    /**
     * Type 99, which Minecraft treats as any numeric tag, matches nothing here.
     */
    public boolean contains(String key, int type) {
        final Tag tag = this.tags.get(key);
        return tag != null && tag.getId() == type;
    }

    public String getString(String key) {
        return this.tags.get(key) instanceof StringTag tag ? tag.getAsString() : "";
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }
}
