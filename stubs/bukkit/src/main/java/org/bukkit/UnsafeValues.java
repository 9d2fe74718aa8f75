/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): facts about the game the server runs.
 */
package org.bukkit;

public interface UnsafeValues {

    /** The data version of the game: 4189 is Minecraft 1.21.4. */
    int getDataVersion();
}
