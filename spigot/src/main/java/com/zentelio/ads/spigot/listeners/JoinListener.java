/*
 * Handles player joins. When the join/leave suppression flag is set, it clears the join message,
 * and in every case it passes the joining player to the welcome ad.
 */
package com.zentelio.ads.spigot.listeners;

import com.zentelio.ads.spigot.ads.WelcomeAd;
import com.zentelio.ads.spigot.config.ConfigManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.jetbrains.annotations.NotNull;

/** Envía la bienvenida al entrar y, si así se configura, quita el mensaje de entrada. */
public final class JoinListener implements Listener {

    private final ConfigManager config;
    private final WelcomeAd welcomeAd;

    public JoinListener(@NotNull final ConfigManager config, @NotNull final WelcomeAd welcomeAd) {
        this.config = config;
        this.welcomeAd = welcomeAd;
    }

    @EventHandler
    public void onJoin(@NotNull final PlayerJoinEvent event) {
        // The flag is read on every join, so a reloaded config applies at once. A null join
        // message makes the server broadcast none.
        if (config.isSuprimirMensajesUnionSalida()) {
            event.setJoinMessage(null);
        }
        welcomeAd.enviarBienvenida(event.getPlayer());
    }
}
