/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): an online player.
 */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender, OfflinePlayer {

    World getWorld();

    Location getLocation();

    void playSound(Location location, Sound sound, float volume, float pitch);

    String getDisplayName();

    String getLocale();
}
