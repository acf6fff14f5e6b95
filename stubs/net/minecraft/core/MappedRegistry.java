// Stand-in for Minecraft's MappedRegistry.
package net.minecraft.core;

import com.mojang.serialization.Lifecycle;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {

    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    /**
     * The lifecycle argument is ignored.
     */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Lifecycle lifecycle) {
        this.key = key;
    }

    /**
     * A duplicate name silently replaces the earlier value here, whereas Minecraft's registry
     * rejects duplicate keys and registration after freezing.
     */
    void add(ResourceLocation name, T value) {
        this.byId.put(name, value);
        this.byValue.put(value, name);
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return this.key;
    }

    @Override
    public ResourceLocation getKey(T value) {
        return this.byValue.get(value);
    }

    @Override
    public T get(ResourceLocation name) {
        return this.byId.get(name);
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableCollection(this.byId.values()).iterator();
    }
}
