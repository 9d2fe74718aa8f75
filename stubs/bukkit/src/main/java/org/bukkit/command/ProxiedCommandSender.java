/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): a sender acting for another.
 */
package org.bukkit.command;

public interface ProxiedCommandSender extends CommandSender {

    CommandSender getCallee();
}
