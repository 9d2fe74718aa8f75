/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): a holder of event handlers.
 */
package org.bukkit.event;

public interface Listener {
}
