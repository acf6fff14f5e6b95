// Stand-in for Minecraft's RegistryAccess.
package net.minecraft.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {

    <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key);

    class ImmutableRegistryAccess implements RegistryAccess {

        private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

        public ImmutableRegistryAccess(List<? extends Registry<?>> registries) {
            registries.forEach(registry -> this.registries.put(registry.key(), registry));
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
            // Lookup relies on ResourceKey equality, and the stub key has no equals, so only the
            // same key instance finds its registry.
            final Registry<?> registry = this.registries.get(key);
            if (registry == null) {
                throw new IllegalStateException("Missing registry: " + key.location());
            }
            return (Registry<E>) registry;
        }
    }
}
