/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): a world, known by its name.
 */
package org.bukkit;

public interface World {

    String getName();
}
