/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): whoever runs a command.
 */
package org.bukkit.command;

import org.bukkit.Server;

public interface CommandSender {

    void sendMessage(String message);

    String getName();

    Server getServer();

    boolean hasPermission(String name);

    boolean isPermissionSet(String name);
}
