// Stand-in for Minecraft's SimpleJsonResourceReloadListener: reads every <directory>/**.json of the
// data packs, under its id without the folder and the extension.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import org.slf4j.LoggerFactory;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {

    private final Gson gson;
    private final String directory;

    public SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    /**
     * Every file that parses is kept here, whatever its neoforge:conditions say, while NeoForge's
     * listener leaves out files whose conditions fail.
     */
    protected Map<ResourceLocation, JsonElement> prepare(ResourceManager resourceManager, ProfilerFiller profiler) {
        final Map<ResourceLocation, JsonElement> result = new HashMap<>();
        resourceManager.listResources(this.directory, id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            final String path = file.getPath();
            final ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    path.substring(this.directory.length() + 1, path.length() - ".json".length()));
            try (Reader reader = resource.openAsReader()) {
                result.put(id, GsonHelper.fromJson(this.gson, reader, JsonElement.class));
            } catch (IOException | RuntimeException exception) {
                LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class).error("Couldn't parse data file {} from {}", id, file, exception);
            }
        });
        return result;
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> object, ResourceManager resourceManager, ProfilerFiller profiler);

    @Override
    public final CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager resourceManager, ProfilerFiller preparationsProfiler, ProfilerFiller reloadProfiler, Executor backgroundExecutor, Executor gameExecutor) {
        return CompletableFuture.supplyAsync(() -> this.prepare(resourceManager, preparationsProfiler), backgroundExecutor)
                .thenCompose(barrier::wait)
                .thenAcceptAsync(prepared -> this.apply(prepared, resourceManager, reloadProfiler), gameExecutor);
    }
}
