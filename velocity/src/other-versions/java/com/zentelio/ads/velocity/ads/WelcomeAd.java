package com.zentelio.ads.velocity.ads;

import com.zentelio.ads.velocity.config.ConfigManager;
import com.zentelio.ads.velocity.internal.ConsoleManager;
import com.zentelio.ads.velocity.util.TextUtil;
import com.velocitypowered.api.proxy.Player;

import java.time.Duration;

import net.kyori.adventure.title.Title;

/**
 * Gestor del mensaje de bienvenida que se muestra al jugador al conectarse.
 *
 * <p>Lee su configuración de bienvenida desde {@link ConfigManager}
 * y envía todos los tipos de notificación habilitados:
 * <ul>
 *   <li>Chat multi-línea (con soporte de {@code <center>...</center>}).</li>
 *   <li>Boss bar temporal delegado a {@link AdManager} para centralizar el manejo de bars.</li>
 *   <li>Action bar: mensaje sobre la hotbar del cliente.</li>
 *   <li>Title y subtítulo con fade in/stay/out configurables.</li>
 * </ul>
 */
public final class WelcomeAd {

    /** Configuración del plugin para leer la configuración de bienvenida. */
    private final ConfigManager config;

    /** Consola del plugin para logs de DEBUG y advertencias. */
    private final ConsoleManager console;

    /**
     * Referencia al {@link AdManager} para delegar la gestión de boss bars.
     */
    private final AdManager adManager;

    /**
     * Constructor con todas las dependencias requeridas.
     *
     * @param config    configuración del plugin.
     * @param console   consola para logs de DEBUG y advertencias.
     * @param adManager gestor de anuncios, usado para delegar la creación de boss bars.
     */
    public WelcomeAd(ConfigManager config, ConsoleManager console, AdManager adManager) {
        this.config    = config;
        this.console   = console;
        this.adManager = adManager;
    }

    /**
     * Envía el mensaje de bienvenida a un jugador según la configuración de bienvenida.
     * Respeta los flags booleanos de habilitación individuales para cada tipo de notificación.
     * No hace nada si la bienvenida está deshabilitada.
     *
     * @param jugador jugador al que se dará la bienvenida.
     */
    public void enviarBienvenida(Player jugador) {
        // The master flag gates everything. After it, each notification type has its own
        // independent flag.
        if (!config.isBienvenidaHabilitada()) return;

        // ── Chat ──────────────────────────────────────────────────────────────────
        if (config.isBienvenidaChatHabilitado()) {
            // Same center handling as the ads: tags are stripped, the line is centered, then
            // deserialized, one message per line.
            config.getLineasBienvenidaChat().stream()
                    .map(linea -> linea.contains("<center>")
                            ? TextUtil.centrar(linea.replace("<center>", "").replace("</center>", ""))
                            : linea)
                    .map(config::deserializar)
                    .forEach(jugador::sendMessage);
        }

        // ── Boss Bar — delegado a AdManager ──────────────────────────────────────
        if (config.isBienvenidaBossBarHabilitado()) {
            // The bar is handled by AdManager, so a welcome bar replaces any active ad bar for
            // this player and the reverse.
            adManager.enviarBossBarBienvenida(jugador, config.getDuracionBienvenidaBossBar());
        }

        // ── Action Bar ────────────────────────────────────────────────────────────
        if (config.isBienvenidaActionBarHabilitado()) {
            jugador.sendActionBar(config.getMensajeBienvenidaActionBar());
        }

        // ── Title ─────────────────────────────────────────────────────────────────
        if (config.isBienvenidaTituloHabilitado()) {
            // Los tiempos se configuran en ticks (50 ms cada uno).
            Title.Times tiempos = Title.Times.times(
                Duration.ofMillis(config.getBienvenidaTituloFadeIn()  * 50L),
                Duration.ofMillis(config.getBienvenidaTituloStay()    * 50L),
                Duration.ofMillis(config.getBienvenidaTituloFadeOut() * 50L)
            );
            // Fade-in, stay and fade-out are in ticks of 50 ms. For example, 20 ticks give 1 s.
            jugador.showTitle(Title.title(
                config.getTituloBienvenida(),
                config.getSubtituloBienvenida(),
                tiempos
            ));
        }
    }
}
