// Stand-in for Minecraft's NbtAccounter: a read fails once it has taken more bytes than its quota.
package net.minecraft.nbt;

public class NbtAccounter {

    private final long quota;
    private long usage;

    private NbtAccounter(long quota) {
        this.quota = quota;
    }

    public static NbtAccounter create(long quota) {
        return new NbtAccounter(quota);
    }

    public void accountBytes(long bytes) {
        this.usage += bytes;
        if (bytes < 0 || this.usage > this.quota) {
            throw new IllegalStateException("NBT read past its quota of " + this.quota + " bytes");
        }
    }
}
