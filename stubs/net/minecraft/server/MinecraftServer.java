// Stand-in for Minecraft's MinecraftServer.
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {

    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList(this);

    /**
     * Takes only registries and builds one overworld, unlike Minecraft's server.
     */
    public MinecraftServer(RegistryAccess registryAccess) {
        this.overworld = new ServerLevel(registryAccess);
    }

    public ServerLevel overworld() {
        return this.overworld;
    }

    public PlayerList getPlayerList() {
        return this.playerList;
    }
}
