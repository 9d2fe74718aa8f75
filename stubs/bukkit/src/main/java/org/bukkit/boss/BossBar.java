/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): a boss bar shown to the players added to it while visible.
 */
package org.bukkit.boss;

import java.util.List;

import org.bukkit.entity.Player;

public interface BossBar {

    void setTitle(String title);

    void setColor(BarColor color);

    void setStyle(BarStyle style);

    void setProgress(double progress);

    void addFlag(BarFlag flag);

    void removeFlag(BarFlag flag);

    void addPlayer(Player player);

    void removePlayer(Player player);

    void removeAll();

    List<Player> getPlayers();

    void setVisible(boolean visible);

    boolean isVisible();
}
