// Stand-in for Minecraft's RegistryOps: the codecs here read and write plain JSON, so it keeps neither
// the format nor the registries.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;

import net.minecraft.core.HolderLookup;

public class RegistryOps<T> implements DynamicOps<T> {

    protected RegistryOps() {}

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider registries) {
        return new RegistryOps<>();
    }
}
