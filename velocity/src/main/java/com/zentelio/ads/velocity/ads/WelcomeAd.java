/*
 * Sends the welcome message to a player who has just logged in. It follows the same order of
 * channels as the per-ad delivery in AdManager: chat, boss bar, action bar, title. Every value
 * comes from the welcome settings. The boss bar is handed to AdManager, so it shares the
 * one-bar-per-player tracking and the hide timer.
 */
package com.zentelio.ads.velocity.ads;

import com.zentelio.ads.core.util.TextUtil;
import com.zentelio.ads.velocity.config.ConfigManager;
import com.zentelio.ads.velocity.internal.ConsoleManager;
import net.kyori.adventure.title.Title;
import com.velocitypowered.api.proxy.Player;

import java.time.Duration;

public final class WelcomeAd {

    private final ConfigManager  config;
    private final ConsoleManager console;
    private final AdManager      adManager;

    public WelcomeAd(ConfigManager config, ConsoleManager console, AdManager adManager) {
        this.config    = config;
        this.console   = console;
        this.adManager = adManager;
    }

    public void enviarBienvenida(Player jugador) {
        // This master switch turns off all four channels, whatever their own settings say.
        if (!config.isBienvenidaHabilitada()) {
        	return;
        }

        if (config.isBienvenidaChatHabilitado()) {
            // Centred lines have their tags removed and are then centred before deserialization,
            // as ad chat lines are.
            config.getLineasBienvenidaChat().stream()
                    .map(linea -> linea.contains("<center>")
                            ? TextUtil.centrar(linea.replace("<center>", "").replace("</center>", ""))
                            : linea)
                    .map(config::deserializar)
                    .forEach(jugador::sendMessage);
        }

        if (config.isBienvenidaBossBarHabilitado()) {
            // Showing the welcome bar replaces any ad bar the player already has.
            adManager.enviarBossBarBienvenida(jugador, config.getDuracionBienvenidaBossBar());
        }

        if (config.isBienvenidaActionBarHabilitado()) {
            jugador.sendActionBar(config.getMensajeBienvenidaActionBar());
        }

        if (config.isBienvenidaTituloHabilitado()) {
            // Title times are configured in ticks (50 ms each).
            Title.Times tiempos = Title.Times.times(
                    Duration.ofMillis(config.getBienvenidaTituloFadeIn()  * 50L),
                    Duration.ofMillis(config.getBienvenidaTituloStay()    * 50L),
                    Duration.ofMillis(config.getBienvenidaTituloFadeOut() * 50L)
            );
            // Times are ticks converted to milliseconds. A fade-in of 20 ticks becomes 1000 ms.
            jugador.showTitle(Title.title(
                    config.getTituloBienvenida(),
                    config.getSubtituloBienvenida(),
                    tiempos));
        }
    }
}
