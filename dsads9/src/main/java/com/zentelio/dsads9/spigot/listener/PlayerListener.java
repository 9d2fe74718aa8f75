/*
 * Applies the settings on join and quit. It can suppress the join and quit messages, schedules the
 * welcome ad on join, and on quit removes the player's boss bar so no entry stays behind in
 * AdService.
 */
package com.zentelio.dsads9.spigot.listener;

import com.zentelio.dsads9.config.Settings;
import com.zentelio.dsads9.spigot.DSAds;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/** Join and quit: hiding their messages, the welcome ad, and removing a shown boss bar. */
public final class PlayerListener implements Listener {

    private final DSAds plugin;

    public PlayerListener(DSAds plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Settings settings = plugin.settings();
        if (settings.hideJoinQuitMessages()) {
            // A null message makes the server show no join message at all.
            event.setJoinMessage(null);
        }
        plugin.ads().welcome(event.getPlayer(), settings);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        if (plugin.settings().hideJoinQuitMessages()) {
            event.setQuitMessage(null);
        }
        plugin.ads().hideBar(event.getPlayer());
    }
}
