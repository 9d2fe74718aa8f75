/*
 * Whenever a player disconnects from the Velocity proxy, asks the shared AdManager to hide that
 * player's boss bar.
 */
package com.zentelio.ads.velocity.listeners;

import com.zentelio.ads.velocity.ads.AdManager;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.DisconnectEvent;

public final class DisconnectListener {

    private final AdManager adManager;

    public DisconnectListener(AdManager adManager) {
        this.adManager = adManager;
    }

    /**
     * Velocity only calls this handler after an instance of this class is registered with its
     * event manager.
     */
    @Subscribe
    public void onDisconnect(DisconnectEvent event) {
        adManager.ocultarBossBar(event.getPlayer());
    }
}
