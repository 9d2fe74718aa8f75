/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): the static gateway to the one server, with the members the plug-in and Adventure call.
 */
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {

    private static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }

    public static void setServer(Server nuevo) { server = nuevo; }

    public static Logger getLogger() { return server.getLogger(); }

    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }

    public static UnsafeValues getUnsafe() { return server.getUnsafe(); }

    public static PluginManager getPluginManager() { return server.getPluginManager(); }

    public static BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        return server.createBossBar(title, color, style, flags);
    }
}
