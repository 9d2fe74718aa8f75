/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): the server console as a command sender.
 */
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
