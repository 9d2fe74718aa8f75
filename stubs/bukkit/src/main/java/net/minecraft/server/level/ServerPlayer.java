/*
 * Stand-in for the Minecraft server's internals that Adventure's Bukkit platform looks up by name on
 * a CraftBukkit/Paper server (the game itself is not rebuilt): the server's side of a player, holding its connection.
 */
package net.minecraft.server.level;

import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ServerPlayer {

    public final ServerGamePacketListenerImpl connection;

    public ServerPlayer(String nombre) {
        this.connection = new ServerGamePacketListenerImpl(nombre);
    }
}
