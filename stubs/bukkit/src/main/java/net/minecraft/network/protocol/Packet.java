/*
 * Stand-in for the Minecraft server's internals that Adventure's Bukkit platform looks up by name on
 * a CraftBukkit/Paper server (the game itself is not rebuilt): a packet for the client.
 */
package net.minecraft.network.protocol;

public interface Packet<T> {
}
