/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): the server, as the plug-in and Adventure see it.
 */
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    Logger getLogger();

    ConsoleCommandSender getConsoleSender();

    Collection<? extends Player> getOnlinePlayers();

    /** An online player by exact name (any case), else the one whose name starts so. */
    Player getPlayer(String name);

    Player getPlayer(UUID id);

    PluginManager getPluginManager();

    UnsafeValues getUnsafe();

    BukkitScheduler getScheduler();

    BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags);
}
