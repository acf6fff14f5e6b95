// Stand-in for Minecraft's Resource.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Keeps only a pack id and a file, with no source pack object or metadata, unlike Minecraft's
 * Resource.
 */
public class Resource {

    private final String packId;
    private final Path file;

    Resource(String packId, Path file) {
        this.packId = packId;
        this.file = file;
    }

    public InputStream open() throws IOException {
        return Files.newInputStream(this.file);
    }

    public BufferedReader openAsReader() throws IOException {
        return Files.newBufferedReader(this.file);
    }

    public String sourcePackId() {
        return this.packId;
    }
}
