package com.zentelio.ads.bungee.ads;

import com.zentelio.ads.bungee.config.ConfigManager;
import com.zentelio.ads.bungee.internal.BossBarManager;
import com.zentelio.ads.bungee.internal.ConsoleManager;
import com.zentelio.ads.core.util.TextUtil;
import com.zentelio.shaded.kyori.adventure.audience.Audience;
import com.zentelio.shaded.kyori.adventure.platform.bungeecord.BungeeAudiences;
import com.zentelio.shaded.kyori.adventure.title.Title;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;

import org.jetbrains.annotations.NotNull;

/**
 * Motor de anuncios para BungeeCord.
 * Selecciona un anuncio aleatorio cada {@code Cooldown} segundos
 * y lo despacha a los jugadores según servidor y permiso.
 */
public final class AdManager {

    private final Plugin          plugin;
    private final ConfigManager   config;
    private final ConsoleManager  console;
    private final BungeeAudiences audiences;
    private final BossBarManager  bossBarManager;

    private ScheduledTask tarea = null;

    /**
     * Crea el gestor de anuncios con todas sus dependencias.
     *
     * @param plugin        plugin propietario
     * @param config        configuración
     * @param console       consola
     * @param audiences     instancia de BungeeAudiences
     * @param bossBarManager gestor de BossBars
     */
    public AdManager(@NotNull Plugin plugin, @NotNull ConfigManager config,
                     @NotNull ConsoleManager console, @NotNull BungeeAudiences audiences,
                     @NotNull BossBarManager bossBarManager) {
        this.plugin         = plugin;
        this.config         = config;
        this.console        = console;
        this.audiences      = audiences;
        this.bossBarManager = bossBarManager;
    }

    // ── Ciclo de vida ─────────────────────────────────────────────

    /** Inicia el scheduler si hay anuncios configurados. */
    public void iniciarScheduler() {
        // A second start while a task is live would schedule a duplicate broadcast loop, so this
        // guard makes the call idempotent; only detenerScheduler clears the handle.
        if (tarea != null) return;
        List<String> anuncios = config.getNombresAnuncios();
        // With no ads the task is never created, so tarea stays null and a later recargar tries
        // again with the fresh configuration.
        if (anuncios.isEmpty()) {
            console.advertencia("No ads configured in Ads-Configuration.");
            return;
        }
        // getCooldown never returns less than 1, so a zero or negative period cannot reach the
        // scheduler; the first ad fires one full interval after start, not immediately.
        long intervalo = config.getCooldown();
        tarea = plugin.getProxy().getScheduler()
                .schedule(plugin, this::enviarAnuncioAleatorio, intervalo, intervalo, TimeUnit.SECONDS);
    }

    /** Detiene el scheduler. */
    public void detenerScheduler() {
        // Null check makes stopping safe to call twice or before any start.
        if (tarea == null) return;
        tarea.cancel();
        // Clearing the handle is what lets iniciarScheduler schedule again after a stop.
        tarea = null;
    }

    /** Recarga el scheduler con el nuevo cooldown. */
    public void recargar() {
        // Stop must come first: iniciarScheduler returns early while a task exists, so the new
        // cooldown would otherwise be ignored.
        detenerScheduler();
        iniciarScheduler();
    }

    // ── Broadcast ─────────────────────────────────────────────────

    private void enviarAnuncioAleatorio() {
        // Checked on every tick rather than at scheduling time, so toggling Enabled takes effect
        // without a reload.
        if (!config.isHabilitado()) return;
        List<String> nombres = config.getNombresAnuncios();
        // The ad list is reread each tick because the config may have been reloaded since
        // scheduling; an empty list would make nextInt throw.
        if (nombres.isEmpty()) return;

        // Uniform pick, so the same ad can repeat on consecutive ticks.
        String nombre = nombres.get(ThreadLocalRandom.current().nextInt(nombres.size()));
        int enviados  = broadcastAnuncio(nombre);
        console.debug("Ad '" + nombre + "' sent to " + enviados + " player(s).");
    }

    /**
     * Envía un anuncio concreto a todos los jugadores elegibles.
     *
     * @param nombreAnuncio nombre del anuncio configurado
     * @return número de jugadores que lo recibieron
     */
    public int broadcastAnuncio(@NotNull String nombreAnuncio) {
        List<String> servidores = config.getServidoresAnuncio(nombreAnuncio);
        String permiso          = config.getPermisoAnuncio(nombreAnuncio);

        // An empty server list means every server; otherwise a player still connecting (null
        // server) is skipped. A blank permission means no permission check. peek sends as a side
        // effect of count, so the returned number equals the players actually sent to.
        return (int) plugin.getProxy().getPlayers().stream()
                .filter(j -> servidores.isEmpty()
                        || (j.getServer() != null && servidores.contains(j.getServer().getInfo().getName())))
                .filter(j -> permiso.isBlank() || j.hasPermission(permiso))
                .peek(j -> enviarAnuncioAJugador(j, nombreAnuncio))
                .count();
    }

    /**
     * Despacha todos los tipos de display habilitados de un anuncio a un jugador.
     * Cada tipo es independiente — puede estar habilitado o no.
     *
     * @param jugador       jugador destino
     * @param nombreAnuncio nombre del anuncio configurado
     */
    public void enviarAnuncioAJugador(@NotNull ProxiedPlayer jugador,
                                      @NotNull String nombreAnuncio) {
        Audience audience = audiences.player(jugador);

        // ── Chat ──────────────────────────────────────────────────
        if (config.isChatHabilitado(nombreAnuncio)) {
            // Lines containing <center> have both tags stripped before centring, so the tags never
            // reach MiniMessage; other lines pass through unchanged.
            config.getLineasChat(nombreAnuncio).stream()
                    .map(linea -> linea.contains("<center>")
                            ? TextUtil.centrar(linea.replace("<center>", "").replace("</center>", ""))
                            : linea)
                    .map(config::deserializar)
                    .forEach(audience::sendMessage);
        }

        // ── Boss-Bar ──────────────────────────────────────────────
        if (config.isBossBarHabilitado(nombreAnuncio)) {
            bossBarManager.mostrar(
                    jugador,
                    config.getMensajeBossBar(nombreAnuncio),
                    config.getColorBossBar(nombreAnuncio),
                    config.getEstiloBossBar(nombreAnuncio),
                    config.getDuracionBossBar(nombreAnuncio)
            );
        }

        // ── Action-Bar ────────────────────────────────────────────
        if (config.isActionBarHabilitado(nombreAnuncio)) {
            audience.sendActionBar(config.getMensajeActionBar(nombreAnuncio));
        }

        // ── Título ────────────────────────────────────────────────
        // Los tiempos del título se configuran en ticks (50 ms cada uno)
        if (config.isTituloHabilitado(nombreAnuncio)) {
            // Config values are ticks; example with defaults 10/70/20 gives 500 ms fade-in, 3500
            // ms stay, 1000 ms fade-out.
            Title.Times tiempos = Title.Times.times(
                    Duration.ofMillis(config.getTituloFadeIn(nombreAnuncio) * 50L),
                    Duration.ofMillis(config.getTituloStay(nombreAnuncio)   * 50L),
                    Duration.ofMillis(config.getTituloFadeOut(nombreAnuncio) * 50L)
            );
            audience.showTitle(
                    Title.title(
                            config.getTitulo(nombreAnuncio),
                            config.getSubtitulo(nombreAnuncio),
                            tiempos
                    )
            );
        }
    }

    // ── BossBar ───────────────────────────────────────────────────

    /**
     * Oculta la BossBar de un jugador específico.
     *
     * @param jugador jugador destino
     */
    public void ocultarBossBar(@NotNull ProxiedPlayer jugador) {
        bossBarManager.ocultarBossBar(jugador);
    }

    /**
     * Oculta todas las BossBars activas.
     */
    public void ocultarTodosBossBars() {
        bossBarManager.ocultarTodos();
    }

    // ── Bienvenida ────────────────────────────────────────────────

    /**
     * Muestra la BossBar de bienvenida a un jugador.
     *
     * @param jugador  jugador destino
     * @param duracion duración en segundos
     */
    void enviarBossBarBienvenida(@NotNull ProxiedPlayer jugador, int duracion) {
        // Welcome duration comes from the caller rather than getDuracionBienvenidaBossBar, so the
        // caller decides any clamping.
        bossBarManager.mostrar(
                jugador,
                config.getMensajeBienvenidaBossBar(),
                config.getColorBienvenidaBossBar(),
                config.getEstiloBienvenidaBossBar(),
                duracion
        );
    }
}
