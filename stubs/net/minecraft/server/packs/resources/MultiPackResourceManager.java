// Stand-in for Minecraft's MultiPackResourceManager: made straight from data-pack folders, lowest pack
// first, each holding data/<namespace>/<path>.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class MultiPackResourceManager implements ResourceManager {

    private final List<Path> packs;

    public MultiPackResourceManager(List<Path> packs) {
        this.packs = List.copyOf(packs);
    }

    @Override
    public List<Resource> getResourceStack(ResourceLocation location) {
        final List<Resource> stack = new ArrayList<>();
        for (final Path pack : this.packs) {
            final Path file = pack.resolve("data").resolve(location.getNamespace()).resolve(location.getPath());
            if (Files.isRegularFile(file)) {
                stack.add(new Resource(pack.getFileName().toString(), file));
            }
        }
        return stack;
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        // A higher pack's file replaces a lower pack's file of the same id.
        final Map<ResourceLocation, Resource> found = new TreeMap<>(Comparator.comparing(ResourceLocation::toString));
        for (final Path pack : this.packs) {
            final Path data = pack.resolve("data");
            if (!Files.isDirectory(data)) {
                continue;
            }
            // Only folders on disk are walked here, while Minecraft's manager reads its packs
            // through PackResources, zipped packs included.
            try (Stream<Path> files = Files.walk(data)) {
                files.filter(Files::isRegularFile).map(data::relativize).filter(file -> file.getNameCount() > 2).forEach(file -> {
                    final ResourceLocation id = ResourceLocation.tryParse(file.getName(0) + ":" + file.subpath(1, file.getNameCount()).toString().replace('\\', '/'));
                    if (id != null && id.getPath().startsWith(path + "/") && filter.test(id)) {
                        found.put(id, new Resource(pack.getFileName().toString(), data.resolve(file)));
                    }
                });
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return found;
    }
}
