/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): the flags of a boss bar.
 */
package org.bukkit.boss;

public enum BarFlag {
    DARKEN_SKY, PLAY_BOSS_MUSIC, CREATE_FOG
}
