/*
 * Stand-in for the Minecraft server's internals that Adventure's Bukkit platform looks up by name on
 * a CraftBukkit/Paper server (the game itself is not rebuilt): clears the title.
 */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundClearTitlesPacket(boolean resetTimes) implements Packet<Object> {
}
