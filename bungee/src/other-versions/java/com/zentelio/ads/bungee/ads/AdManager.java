package com.zentelio.ads.bungee.ads;

import com.zentelio.ads.bungee.config.ConfigManager;
import com.zentelio.ads.bungee.internal.BossBarManager;
import com.zentelio.ads.bungee.internal.ConsoleManager;
import com.zentelio.ads.bungee.util.TextUtil;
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

/**
 * Gestiona el scheduler de anuncios programados y el envío de mensajes a jugadores.
 *
 * <p>Responsabilidades:
 * <ul>
 *   <li>Iniciar y detener el {@link ScheduledTask} recurrente.</li>
 *   <li>Seleccionar un anuncio aleatorio por ciclo.</li>
 *   <li>Aplicar filtros de servidor y permiso por anuncio.</li>
 *   <li>Enviar chat, title, actionbar y bossbar según la configuración del anuncio.</li>
 * </ul>
 */
public final class AdManager {

    private final Plugin plugin;
    private final ConfigManager config;
    private final ConsoleManager console;
    private final BungeeAudiences audiences;
    private final BossBarManager bossBarManager;

    /**
     * Null means no task is running; iniciarScheduler and detenerScheduler keep at most one task
     * alive.
     */
    private ScheduledTask tarea = null;

    public AdManager(
            Plugin plugin,
            ConfigManager config,
            ConsoleManager console,
            BungeeAudiences audiences,
            BossBarManager bossBarManager
    ) {
        this.plugin = plugin;
        this.config = config;
        this.console = console;
        this.audiences = audiences;
        this.bossBarManager = bossBarManager;
    }

    // ── Scheduler ────────────────────────────────────────────────────────────

    public void iniciarScheduler() {
        // Prevents a second repeating task. recargar() calls detenerScheduler first so new
        // settings take effect.
        if (tarea != null) return;

        List<String> anuncios = config.getNombresAnuncios();
        // With no ads, tarea stays null and nothing repeats until a later recargar() finds some.
        if (anuncios.isEmpty()) {
            console.advertencia("No ads configured in Ads-Configuration.");
            return;
        }

        // Cooldown is both the initial delay and the period, in seconds: 300 sends the first ad
        // after 5 minutes, then every 5 minutes.
        long intervalo = config.getCooldown();
        tarea = plugin.getProxy().getScheduler()
                .schedule(plugin, this::enviarAnuncioAleatorio, intervalo, intervalo, TimeUnit.SECONDS);
    }

    public void detenerScheduler() {
        if (tarea == null) return;
        tarea.cancel();
        // Reset so iniciarScheduler will start a new task afterwards.
        tarea = null;
    }

    /**
     * Restarting also resets the timer: the next ad comes one full cooldown after the reload.
     */
    public void recargar() {
        detenerScheduler();
        iniciarScheduler();
    }

    private void enviarAnuncioAleatorio() {
        // Read on every cycle, so turning the flag off skips sends without cancelling the task.
        if (!config.isHabilitado()) return;

        List<String> nombres = config.getNombresAnuncios();
        // The list is read again each cycle and may be empty now; nextInt(0) would throw.
        if (nombres.isEmpty()) return;

        // Uniform pick with no memory, so the same ad can come up on consecutive cycles.
        String nombre = nombres.get(ThreadLocalRandom.current().nextInt(nombres.size()));
        int enviados = broadcastAnuncio(nombre);
        console.info("Ad '" + nombre + "' sent to " + enviados + " player(s).");
    }

    // ── Mensajes ─────────────────────────────────────────────────────────────

    /**
     * Envía un anuncio a todos los jugadores conectados que cumplan el filtro.
     *
     * @return Número de jugadores que recibieron el anuncio.
     */
    public int broadcastAnuncio(String nombreAnuncio) {
        // An empty server list means every server. With a non-empty list, players not yet on a
        // server are skipped.
        List<String> servidores = config.getServidoresAnuncio(nombreAnuncio);
        // A blank permission means no permission is required.
        String permiso = config.getPermisoAnuncio(nombreAnuncio);

        // Envía el anuncio a cada jugador que pasa ambos filtros y cuenta los envíos.
        return (int) plugin.getProxy().getPlayers().stream()
                .filter(p -> servidores.isEmpty()
                        || (p.getServer() != null
                                && servidores.contains(p.getServer().getInfo().getName())))
                .filter(p -> permiso.isBlank() || p.hasPermission(permiso))
                .peek(p -> enviarAnuncioAJugador(p, nombreAnuncio))
                .count();
    }

    /**
     * Resuelve la {@link Audience} del jugador y entrega el anuncio por los canales
     * habilitados: chat, bossbar, actionbar y título, en ese orden.
     */
    public void enviarAnuncioAJugador(ProxiedPlayer jugador, String nombreAnuncio) {
        // Resolved once per player and reused for every channel below.
        Audience audience = audiences.player(jugador);

        if (config.isChatHabilitado(nombreAnuncio)) {
            // Any line containing <center> has both tags removed, then the whole line is centred
            // before deserializing.
            config.getLineasChat(nombreAnuncio).stream()
                    .map(linea -> linea.contains("<center>")
                            ? TextUtil.centrar(linea.replace("<center>", "").replace("</center>", ""))
                            : linea)
                    .map(config::deserializar)
                    .forEach(audience::sendMessage);
        }

        if (config.isBossBarHabilitado(nombreAnuncio)) {
            bossBarManager.mostrar(
                    jugador,
                    config.getMensajeBossBar(nombreAnuncio),
                    config.getColorBossBar(nombreAnuncio),
                    config.getEstiloBossBar(nombreAnuncio),
                    config.getDuracionBossBar(nombreAnuncio)
            );
        }

        if (config.isActionBarHabilitado(nombreAnuncio)) {
            audience.sendActionBar(config.getMensajeActionBar(nombreAnuncio));
        }

        if (config.isTituloHabilitado(nombreAnuncio)) {
            // Example: fade-in 10, stay 70, fade-out 20 ticks become 0.5 s, 3.5 s and 1 s.
            Title.Times tiempos = Title.Times.times(
                    // 50ms por tick convierte los ticks de Minecraft a Duración.
                    Duration.ofMillis(config.getTituloFadeIn(nombreAnuncio) * 50L),
                    Duration.ofMillis(config.getTituloStay(nombreAnuncio) * 50L),
                    Duration.ofMillis(config.getTituloFadeOut(nombreAnuncio) * 50L)
            );
            audience.showTitle(Title.title(
                    config.getTitulo(nombreAnuncio),
                    config.getSubtitulo(nombreAnuncio),
                    tiempos
            ));
        }
    }

    // ── BossBar ──────────────────────────────────────────────────────────────

    public void ocultarBossBar(ProxiedPlayer jugador) {
        bossBarManager.ocultarBossBar(jugador);
    }

    public void ocultarTodosBossBars() {
        bossBarManager.ocultarTodos();
    }

    /** Delega a {@link BossBarManager} para mostrar la bossbar de bienvenida. */
    void enviarBossBarBienvenida(ProxiedPlayer jugador, int duracionSegundos) {
        // The caller supplies the duration; only message, colour and style come from the welcome
        // config.
        bossBarManager.mostrar(
                jugador,
                config.getMensajeBienvenidaBossBar(),
                config.getColorBienvenidaBossBar(),
                config.getEstiloBienvenidaBossBar(),
                duracionSegundos
        );
    }
}
