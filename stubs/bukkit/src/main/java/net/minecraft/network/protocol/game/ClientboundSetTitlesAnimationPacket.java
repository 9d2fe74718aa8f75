/*
 * Stand-in for the Minecraft server's internals that Adventure's Bukkit platform looks up by name on
 * a CraftBukkit/Paper server (the game itself is not rebuilt): the title times, in ticks.
 */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) implements Packet<Object> {
}
