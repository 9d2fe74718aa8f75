/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): the plug-in manager, as the plug-in and
 * Adventure call it.
 */
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public interface PluginManager {

    Plugin getPlugin(String name);

    void registerEvents(Listener listener, Plugin plugin);

    void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority,
                       EventExecutor executor, Plugin plugin, boolean ignoreCancelled);

    void callEvent(Event event);
}
