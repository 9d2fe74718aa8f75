/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): the order handlers run in.
 */
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
