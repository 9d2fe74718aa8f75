package com.zentelio.ads.velocity.listeners;

import com.zentelio.ads.velocity.ads.WelcomeAd;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.player.ServerPostConnectEvent;

/**
 * Escucha el ServerPostConnectEvent para enviar el mensaje de bienvenida
 * a los jugadores que se conectan desde fuera de la red.
 *
 * ServerPostConnectEvent se dispara tras cada conexión a backend,
 * incluyendo los cambios entre servidores. El getPreviousServer() es null
 * únicamente cuando el jugador entra por primera vez a la red, que es
 * exactamente la condición que necesitamos.
 */
public final class PostLoginListener {

    private final WelcomeAd welcomeAd;

    public PostLoginListener(WelcomeAd welcomeAd) {
        this.welcomeAd = welcomeAd;
    }

    @Subscribe
    public void onServerPostConnect(ServerPostConnectEvent event) {
        // Si previousServer no es null, el jugador ya estaba conectado — cambio entre servidores.
        if (event.getPreviousServer() != null) return;
        // Reached once per proxy session. Later server switches return above, while a player who
        // disconnects and rejoins starts a fresh session and is welcomed again.
        welcomeAd.enviarBienvenida(event.getPlayer());
    }
}
