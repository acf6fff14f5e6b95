// Stand-in for Minecraft's TranslatableContents.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {

    private final String key;

    /**
     * Fallback and args are discarded, unlike Minecraft's.
     */
    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }
}
