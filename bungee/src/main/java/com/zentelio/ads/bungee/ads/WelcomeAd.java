/*
 * Sends a joining player the configured welcome over up to four channels, each behind its own
 * config flag and all behind a master welcome switch: chat lines, a bossbar delegated to the
 * shared AdManager, an actionbar and a title. It mirrors the per-player ad delivery in AdManager,
 * reading the welcome settings instead of a named ad's.
 */
package com.zentelio.ads.bungee.ads;

import com.zentelio.ads.bungee.config.ConfigManager;
import com.zentelio.ads.bungee.internal.ConsoleManager;
import com.zentelio.ads.core.util.TextUtil;
import com.zentelio.shaded.kyori.adventure.audience.Audience;
import com.zentelio.shaded.kyori.adventure.platform.bungeecord.BungeeAudiences;
import com.zentelio.shaded.kyori.adventure.title.Title;

import java.time.Duration;

import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * Envía el mensaje de bienvenida al jugador.
 *
 * <p>Usa el {@link AdManager} para la bossbar de bienvenida y la instancia de
 * {@link BungeeAudiences} para chat, actionbar y title.
 */
public final class WelcomeAd {

    private final ConfigManager config;
    private final ConsoleManager console;
    private final BungeeAudiences audiences;
    private final AdManager adManager;

    public WelcomeAd(
            ConfigManager config,
            ConsoleManager console,
            BungeeAudiences audiences,
            AdManager adManager
    ) {
        this.config = config;
        this.console = console;
        this.audiences = audiences;
        this.adManager = adManager;
    }

    public void enviarBienvenida(ProxiedPlayer jugador) {
        // Returning here skips every channel, whatever its own flag says.
        if (!config.isBienvenidaHabilitada()) return;

        Audience audience = audiences.player(jugador);

        if (config.isBienvenidaChatHabilitado()) {
            // The center check looks at the raw line, so a line with only an opening tag is still
            // centred; both tags are stripped before deserializing, so they never reach the
            // deserializer.
            config.getLineasBienvenidaChat().stream()
                    .map(linea -> linea.contains("<center>")
                            ? TextUtil.centrar(linea.replace("<center>", "").replace("</center>", ""))
                            : linea)
                    .map(config::deserializar)
                    .forEach(audience::sendMessage);
        }

        if (config.isBienvenidaBossBarHabilitado()) {
            // The configured duration is passed on as seconds, the unit AdManager's parameter
            // expects.
            adManager.enviarBossBarBienvenida(jugador, config.getDuracionBienvenidaBossBar());
        }

        if (config.isBienvenidaActionBarHabilitado()) {
            audience.sendActionBar(config.getMensajeBienvenidaActionBar());
        }

        if (config.isBienvenidaTituloHabilitado()) {
            // Title times are configured in ticks; at 50 ms per tick, a fade-in of 10 becomes 500
            // ms.
            Title.Times tiempos = Title.Times.times(
                    Duration.ofMillis(config.getBienvenidaTituloFadeIn()  * 50L),
                    Duration.ofMillis(config.getBienvenidaTituloStay()    * 50L),
                    Duration.ofMillis(config.getBienvenidaTituloFadeOut() * 50L)
            );
            audience.showTitle(Title.title(
                    config.getTituloBienvenida(),
                    config.getSubtituloBienvenida(),
                    tiempos
            ));
        }
    }
}
