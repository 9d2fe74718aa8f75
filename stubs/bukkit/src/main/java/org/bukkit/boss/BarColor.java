/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): the colours of a boss bar.
 */
package org.bukkit.boss;

public enum BarColor {
    PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE
}
