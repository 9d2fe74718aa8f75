/*
 * Stand-in for the Minecraft server's internals that Adventure's Bukkit platform looks up by name on
 * a CraftBukkit/Paper server (the game itself is not rebuilt): the action bar text.
 */
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetActionBarTextPacket(Component text) implements Packet<Object> {
}
