// Stand-in for Minecraft's PlayerList: the players, each joined through a connection.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class PlayerList {

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return this.server;
    }

    /** The player joins through a connection whose client has the given payload channels. */
    public void placeNewPlayer(ServerPlayer player, Set<ResourceLocation> clientChannels) {
        player.connection = new ServerGamePacketListenerImpl(player, clientChannels);
        this.players.add(player);
    }

    public List<ServerPlayer> getPlayers() {
        return this.players;
    }
}
