/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): a loaded plug-in.
 */
package org.bukkit.plugin;

import java.io.File;

import org.bukkit.Server;

public interface Plugin {

    String getName();

    PluginDescriptionFile getDescription();

    Server getServer();

    File getDataFolder();

    void onEnable();

    void onDisable();
}
