// Stand-in for Minecraft's StringTag.
package net.minecraft.nbt;

public final class StringTag implements Tag {

    private final String data;

    StringTag(String data) {
        this.data = data;
    }

    public String getAsString() {
        return this.data;
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }
}
