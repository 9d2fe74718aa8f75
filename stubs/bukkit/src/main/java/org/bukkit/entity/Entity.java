/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): something in a world.
 */
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {
}
