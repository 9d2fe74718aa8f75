package com.zentelio.ads.bungee.listeners;

import com.zentelio.ads.bungee.ads.AdManager;
import com.zentelio.ads.bungee.config.ConfigManager;

import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

import org.jetbrains.annotations.NotNull;

/** Listener que libera recursos de un jugador al desconectarse. */
public final class DisconnectListener implements Listener {

    private final AdManager adManager;

    public DisconnectListener(@NotNull final ConfigManager config, @NotNull final AdManager adManager) {
        this.adManager = adManager;
    }

    /**
     * Runs on every disconnect, whether or not the player currently has a bar shown.
     */
    @EventHandler
    public void onDisconnect(@NotNull final PlayerDisconnectEvent event) {
        // Asegurarse de limpiar BossBar si el jugador se desconecta antes de que expire
        adManager.ocultarBossBar(event.getPlayer());
    }
}
