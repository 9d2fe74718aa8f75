/*
 * Handles player quits. When the join/leave suppression flag is set, it clears the quit message,
 * then drops and hides any boss bar tracked for the leaving player.
 */
package com.zentelio.ads.spigot.listeners;

import com.zentelio.ads.spigot.ads.AdManager;
import com.zentelio.ads.spigot.config.ConfigManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.jetbrains.annotations.NotNull;

/** Oculta la BossBar del jugador que sale y, si así se configura, quita el mensaje de salida. */
public final class QuitListener implements Listener {

    private final ConfigManager config;
    private final AdManager adManager;

    public QuitListener(@NotNull final ConfigManager config, @NotNull final AdManager adManager) {
        this.config = config;
        this.adManager = adManager;
    }

    @EventHandler
    public void onQuit(@NotNull final PlayerQuitEvent event) {
        if (config.isSuprimirMensajesUnionSalida()) {
            event.setQuitMessage(null);
        }
        // Removing the entry here keeps the map from holding bars for players who left. A timed
        // hide still pending for that bar then finds no matching entry and does nothing.
        adManager.ocultarBossBar(event.getPlayer());
    }
}
