package com.zentelio.ads.bungee.listeners;

import com.zentelio.ads.bungee.ads.WelcomeAd;
import com.zentelio.ads.bungee.config.ConfigManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.ServerConnectedEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

import org.jetbrains.annotations.NotNull;

/**
 * Listener que detecta el primer servidor del jugador y dispara
 * el anuncio de bienvenida.
 *
 * <p>Usa ServerConnectedEvent con un Set de UUIDs de jugadores
 * ya conectados para detectar exclusivamente el primer servidor.</p>
 */
public final class PostLoginListener implements Listener {

    private final WelcomeAd welcomeAd;

    /** Jugadores ya conectados a su primer servidor. */
    private final Set<UUID> yaConectados = Collections.synchronizedSet(new HashSet<>());

    public PostLoginListener(@NotNull final ConfigManager config,
                              @NotNull final WelcomeAd welcomeAd) {
        this.welcomeAd = welcomeAd;
    }

    @EventHandler
    public void onServerConnected(@NotNull final ServerConnectedEvent event) {
        final var jugador = event.getPlayer();
        final UUID uuid = jugador.getUniqueId();

        // add returns false for a UUID already in the set, so server switches fire this event
        // again without resending the welcome.
        if (!yaConectados.add(uuid)) {
            // No es la primera conexión a un servidor — ignorar
            return;
        }

        welcomeAd.enviarBienvenida(jugador);
    }

    @EventHandler
    public void onDisconnect(@NotNull final PlayerDisconnectEvent event) {
        // Removing on disconnect makes the next login count as a first server again and keeps the
        // set from growing.
        yaConectados.remove(event.getPlayer().getUniqueId());
    }
}
