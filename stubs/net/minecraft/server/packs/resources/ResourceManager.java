// Stand-in for Minecraft's ResourceManager.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

/**
 * Lacks Minecraft's getResource, getNamespaces and listPacks lookups.
 */
public interface ResourceManager {

    List<Resource> getResourceStack(ResourceLocation location);

    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
}
