/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): a block of a world.
 */
package org.bukkit.block;

public interface Block {
}
