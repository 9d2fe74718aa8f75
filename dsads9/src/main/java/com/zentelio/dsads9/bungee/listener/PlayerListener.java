/*
 * Routes BungeeCord player events to the plugin's ad tracker. A login registers the player, and a
 * server switch or server connection asks the tracker whether this arrival should trigger the
 * welcome ad and update notice. A disconnect drops the player. Both arrival events lead to the
 * same private step, and whether it runs rests wholly on the tracker's boolean answer.
 */
package com.zentelio.dsads9.bungee.listener;

import com.zentelio.dsads9.bungee.DSAds;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.ServerConnectedEvent;
import net.md_5.bungee.api.event.ServerSwitchEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

/** Turns proxy join/switch/disconnect events into welcome ads and cooldown bookkeeping. */
public final class PlayerListener implements Listener {

    private final DSAds plugin;

    public PlayerListener(DSAds plugin) {
        this.plugin = plugin;
    }

    /** Joined the network, but not necessarily a server yet: nothing is shown here. */
    @EventHandler
    public void onLogin(PostLoginEvent event) {
        plugin.ads().joined(event.getPlayer());
    }

    /** Switched server or joined one for the first time. */
    @EventHandler
    public void onSwitch(ServerSwitchEvent event) {
        // A null origin server marks the first server of this connection, which is passed to the
        // tracker as a flag.
        if (plugin.ads().switched(event.getPlayer(), event.getFrom() == null)) {
            arrived(event.getPlayer());
        }
    }

    /** Connected to a server. */
    @EventHandler
    public void onConnected(ServerConnectedEvent event) {
        if (plugin.ads().connected(event.getPlayer())) {
            arrived(event.getPlayer());
        }
    }

    private void arrived(ProxiedPlayer player) {
        // Settings are fetched at each arrival rather than stored, so a reload applies to later
        // welcomes.
        plugin.ads().welcome(player, plugin.settings());
        plugin.notifyUpdate(player);
    }

    @EventHandler
    public void onDisconnect(PlayerDisconnectEvent event) {
        plugin.ads().forget(event.getPlayer());
    }
}
