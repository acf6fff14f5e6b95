// Stand-in for Minecraft's ServerLevel.
package net.minecraft.server.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {

    /**
     * Built from registries alone, unlike the game's, which needs a server.
     */
    public ServerLevel(RegistryAccess registryAccess) {
        super(registryAccess);
    }
}
