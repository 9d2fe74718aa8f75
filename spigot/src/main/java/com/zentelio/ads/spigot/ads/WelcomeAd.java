/*
 * Sends the welcome greeting to one player over up to four channels (chat lines with an optional
 * sound, a boss bar, an action bar and a title), each gated by its own config flag under one
 * master welcome flag. The boss bar goes through AdManager, so it shares that class's per-player
 * bar tracking with the regular ads. Chat lines marked with center tags are stripped and centered
 * before being deserialized by the config. Title timings are read as ticks and turned into
 * durations.
 */
package com.zentelio.ads.spigot.ads;

import com.zentelio.ads.core.util.TextUtil;
import com.zentelio.ads.spigot.config.ConfigManager;
import com.zentelio.ads.spigot.internal.ConsoleManager;
import com.zentelio.shaded.kyori.adventure.audience.Audience;
import com.zentelio.shaded.kyori.adventure.platform.bukkit.BukkitAudiences;
import com.zentelio.shaded.kyori.adventure.title.Title;

import java.time.Duration;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class WelcomeAd {

    private final JavaPlugin plugin;
    private final ConfigManager config;
    private final ConsoleManager console;
    private final AdManager adManager;
    private final BukkitAudiences audiences;

    public WelcomeAd(JavaPlugin plugin,
                     ConfigManager config,
                     ConsoleManager console,
                     AdManager adManager,
                     BukkitAudiences audiences) {
        this.plugin = plugin;
        this.config = config;
        this.console = console;
        this.adManager = adManager;
        this.audiences = audiences;
    }

    /**
     * Punto de entrada principal.
     * Solo envía si la bienvenida está habilitada.
     */
    public void enviarBienvenida(Player jugador) {
        // The master flag is checked before any audience is created, so a disabled welcome does no
        // work at all.
        if (!config.isBienvenidaHabilitada()) return;

        Audience audience = audiences.player(jugador);

        if (config.isBienvenidaChatHabilitado()) enviarChat(jugador);
        // Delegating here means a welcome bar replaces whatever bar AdManager is tracking for this
        // player, and it is hidden by the same expiry and shutdown logic as ad bars.
        if (config.isBienvenidaBossBarHabilitado()) adManager.enviarBossBarBienvenida(audience, jugador, config.getDuracionBienvenidaBossBar());
        if (config.isBienvenidaActionBarHabilitado()) audience.sendActionBar(config.getMensajeBienvenidaActionBar());
        if (config.isBienvenidaTituloHabilitado()) enviarTitle(audience);
    }

    private void enviarChat(Player jugador) {
        Audience audience = audiences.player(jugador);

        // For "<center>Hi</center>" both tags are removed and "Hi" is centered. A line without
        // "<center>" passes through unchanged, even if it holds a stray closing tag. Centering
        // runs on the raw text, before deserialization.
        config.getLineasBienvenidaChat().stream()
                .map(linea -> linea.contains("<center>")
                        ? TextUtil.centrar(
                        linea.replace("<center>", "").replace("</center>", ""))
                        : linea)
                .map(config::deserializar)
                .forEach(audience::sendMessage);

        String nombreSonido = config.getSonidoBienvenidaChat();
        // A blank name skips the sound. Names are uppercased first, so lowercase enum names still
        // match, and an unknown name only logs a warning.
        if (!nombreSonido.isBlank()) {
            try {
                Sound sonido = Sound.valueOf(nombreSonido.toUpperCase());
                jugador.playSound(jugador.getLocation(), sonido, 1.0f, 1.0f);
            } catch (IllegalArgumentException ex) {
                console.advertencia("Sonido de bienvenida inválido: '" + nombreSonido + "'");
            }
        }
    }

    private void enviarTitle(Audience audience) {
        // Config values are ticks at 50 ms each (20 per second), so a fade-in of 10 becomes 500
        // ms.
        Title.Times tiempos = Title.Times.times(
                Duration.ofMillis(config.getBienvenidaTituloFadeIn() * 50L),
                Duration.ofMillis(config.getBienvenidaTituloStay() * 50L),
                Duration.ofMillis(config.getBienvenidaTituloFadeOut() * 50L)
        );
        audience.showTitle(Title.title(
                config.getTituloBienvenida(),
                config.getSubtituloBienvenida(),
                tiempos
        ));
    }
}
