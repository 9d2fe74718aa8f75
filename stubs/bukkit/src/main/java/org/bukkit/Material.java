/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): the game's materials; Adventure's Bukkit
 * platform reads the server's game version off a few of them.
 */
package org.bukkit;

public enum Material {
    BLUE_ICE,
    NETHERITE_PICKAXE,
    WRITTEN_BOOK
}
