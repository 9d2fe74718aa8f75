/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): the divisions of a boss bar.
 */
package org.bukkit.boss;

public enum BarStyle {
    SOLID, SEGMENTED_6, SEGMENTED_10, SEGMENTED_12, SEGMENTED_20
}
