// Stand-in for Minecraft's Component: no language is loaded here, so a translatable text reads as its
// fallback.
package net.minecraft.network.chat;

import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component {

    ComponentContents getContents();

    String getString();

    static Component translatableWithFallback(String key, String fallback) {
        final ComponentContents contents = new TranslatableContents(key, fallback, new Object[0]);
        return new Component() {

            @Override
            public ComponentContents getContents() {
                return contents;
            }

            @Override
            public String getString() {
                return fallback;
            }
        };
    }
}
