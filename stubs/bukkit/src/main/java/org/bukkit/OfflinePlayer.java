/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): a player known by name and id.
 */
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    String getName();

    UUID getUniqueId();
}
