package com.zentelio.ads.velocity.ads;

import com.zentelio.ads.velocity.config.ConfigManager;
import com.zentelio.ads.velocity.internal.ConsoleManager;
import com.zentelio.ads.velocity.util.TextUtil;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.scheduler.ScheduledTask;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

/**
 * Gestor central de anuncios y ciclo de vida del scheduler en Velocity.
 *
 * <p>Responsabilidades principales:
 * <ul>
 *   <li>Controla el ciclo de vida del scheduler periódico (inicio/parada/reinicio).</li>
 *   <li>Selecciona anuncios aleatoriamente e itera todos los jugadores conectados.</li>
 *   <li>Respeta el filtro de servidores y permisos definido en cada anuncio.</li>
 *   <li>Delega el renderizado a cada tipo de notificación: chat, boss bar, action bar, title.</li>
 *   <li>Gestiona los boss bars activos de cada jugador.</li>
 * </ul>
 */
public final class AdManager {

    /**
     * Instancia del plugin de Velocity, necesaria para programar tareas
     * con {@code scheduler.buildTask(Object plugin, Runnable)}.
     */
    private final Object plugin;

    /** Referencia al proxy de Velocity para acceder a jugadores y al scheduler. */
    private final ProxyServer proxy;

    /** Configuración del plugin para leer settings de anuncios y mensajes. */
    private final ConfigManager config;

    /** Consola del plugin para logs de DEBUG y advertencias. */
    private final ConsoleManager console;

    /**
     * Mapa de boss bars activos, indexado por el UUID del jugador que lo recibió.
     */
    private final Map<UUID, BossBar> bossBarsActivos = new ConcurrentHashMap<>();

    /**
     * Handle de la tarea repetitiva del scheduler de anuncios.
     * {@code null} cuando el scheduler está detenido.
     */
    private ScheduledTask tarea = null;

    /**
     * Constructor con todas las dependencias requeridas.
     *
     * @param plugin  instancia del plugin de Velocity (tipada como {@code Object}).
     * @param proxy   proxy de Velocity para acceso a jugadores y scheduler.
     * @param config  configuración del plugin.
     * @param console consola para logs de DEBUG y advertencias.
     */
    public AdManager(Object plugin, ProxyServer proxy, ConfigManager config, ConsoleManager console) {
        // The plugin is kept as a plain Object and is passed to buildTask as the owner of every
        // scheduled task.
        this.plugin  = plugin;
        this.proxy   = proxy;
        this.config  = config;
        this.console = console;
    }

    // ── Ciclo de vida del scheduler ───────────────────────────────────────────────

    /**
     * Inicia la tarea repetitiva de envío de anuncios.
     * El período se lee de {@code config.getCooldown()} (segundos).
     * No hace nada si el scheduler ya está corriendo.
     */
    public void iniciarScheduler() {
        // Because of this early return, a changed cooldown only takes effect after
        // detenerScheduler, which is why recargar stops first.
        if (tarea != null) return; // Evitar tareas duplicadas en reload/enable.

        List<String> anuncios = config.getNombresAnuncios();
        // With no ads, no task is created and tarea stays null, so a later enable or reload can
        // retry.
        if (anuncios.isEmpty()) {
            console.advertencia("No ads configured in Ads-Configuration.");
            return;
        }

        // No delay is set, so the first ad goes out as soon as the task is scheduled and then
        // every intervalo seconds. With 300, ads go out at 0 s, 300 s, 600 s and so on.
        long intervalo = config.getCooldown(); // segundos.

        tarea = proxy.getScheduler()
                .buildTask(plugin, this::enviarAnuncioAleatorio)
                .repeat(intervalo, TimeUnit.SECONDS)
                .schedule();
    }

    /**
     * Cancela la tarea repetitiva del scheduler de forma segura.
     * No hace nada si el scheduler ya está detenido.
     */
    public void detenerScheduler() {
        if (tarea == null) return;
        // tarea is reset to null so that the guard in iniciarScheduler lets a new task be created.
        tarea.cancel();
        tarea = null;
    }

    /**
     * Reinicia el scheduler: detiene el actual y lo relanza con la configuración actualizada.
     * Usado por {@link com.zentelio.ads.velocity.commands.AdsCommand} tras un {@code /ads reload}.
     */
    public void recargar() {
        // The order matters: starting first would hit the running-task guard and keep the old
        // period and ad list.
        detenerScheduler();
        iniciarScheduler();
    }

    // ── Ciclo de envío (broadcast) ────────────────────────────────────────────────

    /**
     * Selecciona un anuncio aleatorio entre los configurados y lo envía a todos los
     * jugadores que cumplan los filtros activos.
     *
     * <p>Este método es el callback de la tarea repetitiva del scheduler.
     * No hace nada si el plugin está deshabilitado o no hay anuncios definidos.
     */
    private void enviarAnuncioAleatorio() {
        // The flag is read on every tick, so /ads disable silences ads even if a task is still
        // running.
        if (!config.isHabilitado()) return;

        // The names are re-read each tick so a reloaded list applies. The empty check also matters
        // because nextInt(0) throws IllegalArgumentException.
        List<String> nombres = config.getNombresAnuncios();
        if (nombres.isEmpty()) return;

        // The pick is uniform with no memory, so the same ad can be sent twice in a row.
        String nombre    = nombres.get(ThreadLocalRandom.current().nextInt(nombres.size()));
        int    enviados  = broadcastAnuncio(nombre);
        console.info("Ad '" + nombre + "' sent to " + enviados + " player(s).");
    }

    // ── Broadcasting directo ──────────────────────────────────────────────────────

    /**
     * Envía el anuncio indicado a todos los jugadores conectados que cumplan
     * el filtro de servidor y permiso configurado para ese anuncio.
     *
     * @param nombreAnuncio nombre del anuncio tal como figura en la configuración.
     * @return número de jugadores a los que se entregó el anuncio.
     */
    public int broadcastAnuncio(String nombreAnuncio) {
        // An empty server list passes every player. When the list is not empty, players not yet on
        // a backend server are excluded.
        List<String> servidores = config.getServidoresAnuncio(nombreAnuncio);
        // A blank permission skips the permission check. Sending happens in peek, and it runs only
        // because the filters come before count. Without them, count could skip the pipeline and
        // send nothing.
        String       permiso    = config.getPermisoAnuncio(nombreAnuncio);

        // Itera todos los jugadores y filtra por servidor/permiso.
        return (int) proxy.getAllPlayers().stream()
                .filter(p -> servidores.isEmpty()
                           || p.getCurrentServer()
                               .map(s -> servidores.contains(s.getServerInfo().getName()))
                               .orElse(false))
                .filter(p -> permiso.isBlank() || p.hasPermission(permiso))
                .peek(p -> enviarAnuncioAJugador(p, nombreAnuncio))
                .count();
    }

    /**
     * Envía todos los tipos de notificación (chat, boss bar, action bar y title)
     * configurados para el anuncio al jugador indicado.
     *
     * <p>Cada tipo se activa o desactiva de forma independiente mediante su
     * propio keyword booleano en la configuración.
     *
     * @param jugador       jugador destinatario del anuncio.
     * @param nombreAnuncio nombre del anuncio a mostrar.
     */
    public void enviarAnuncioAJugador(Player jugador, String nombreAnuncio) {
        // ── Chat ──────────────────────────────────────────────────────────────────
        if (config.isChatHabilitado(nombreAnuncio)) {
            // Each line becomes one message. The center tags are stripped and the text centered
            // before deserialization, and lines without "<center>" pass through unchanged.
            config.getLineasChat(nombreAnuncio).stream()
                    .map(linea -> linea.contains("<center>")
                            ? TextUtil.centrar(linea.replace("<center>", "").replace("</center>", ""))
                            : linea)
                    .map(config::deserializar)
                    .forEach(jugador::sendMessage);
        }

        // ── Boss Bar ──────────────────────────────────────────────────────────────
        if (config.isBossBarHabilitado(nombreAnuncio)) {
            // false selects this ad's own boss bar keys rather than the welcome keys.
            enviarBossBar(jugador, nombreAnuncio, config.getDuracionBossBar(nombreAnuncio), false);
        }

        // ── Action Bar ────────────────────────────────────────────────────────────
        if (config.isActionBarHabilitado(nombreAnuncio)) {
            jugador.sendActionBar(config.getMensajeActionBar(nombreAnuncio));
        }

        // ── Title ─────────────────────────────────────────────────────────────────
        if (config.isTituloHabilitado(nombreAnuncio)) {
            // Los tiempos se configuran en ticks (50 ms cada uno).
            Title.Times tiempos = Title.Times.times(
                Duration.ofMillis(config.getTituloFadeIn(nombreAnuncio)  * 50L),
                Duration.ofMillis(config.getTituloStay(nombreAnuncio)    * 50L),
                Duration.ofMillis(config.getTituloFadeOut(nombreAnuncio) * 50L)
            );
            // For example, 10, 70 and 20 ticks give 0.5 s fade-in, 3.5 s stay and 1 s fade-out.
            jugador.showTitle(Title.title(
                config.getTitulo(nombreAnuncio),
                config.getSubtitulo(nombreAnuncio),
                tiempos
            ));
        }
    }

    // ── Boss Bar ──────────────────────────────────────────────────────────────────

    /**
     * Muestra una boss bar al jugador y la oculta automáticamente tras {@code duracionSegundos}.
     * Si el jugador ya tenía un boss bar activo, lo reemplaza inmediatamente.
     *
     * @param jugador         jugador destinatario.
     * @param nombreAnuncio   nombre del anuncio, o {@code null} para usar la config de bienvenida.
     * @param duracionSegundos duración en segundos antes de ocultar el boss bar.
     * @param esBienvenida    {@code true} si se usa la config de bienvenida en vez de la del anuncio.
     */
    private void enviarBossBar(Player jugador, String nombreAnuncio, int duracionSegundos, boolean esBienvenida) {
        // This runs first, so even when the style turns out to be invalid below, the player is
        // left with no bar at all.
        ocultarBossBar(jugador); // Limpiar el anterior si ya tenía uno activo.

        // Obtener valores según el tipo (bienvenida tiene sus propias keys en config).
        Component mensaje;
        String    colorNombre;
        String    estiloNombre;

        // The welcome bar reads its own keys, and in that case nombreAnuncio is null and never
        // read.
        if (esBienvenida) {
            mensaje      = config.getMensajeBienvenidaBossBar();
            colorNombre  = config.getColorBienvenidaBossBar();
            estiloNombre = config.getEstiloBienvenidaBossBar();
        } else {
            mensaje      = config.getMensajeBossBar(nombreAnuncio);
            colorNombre  = config.getColorBossBar(nombreAnuncio);
            estiloNombre = config.getEstiloBossBar(nombreAnuncio);
        }

        BossBar.Color color;
        try {
            // The name is upper-cased so that "pink" matches the enum. An unknown color falls back
            // to PINK and the bar is still shown.
            color = BossBar.Color.valueOf(colorNombre.toUpperCase());
        } catch (IllegalArgumentException ignored) {
            console.advertencia("Invalid BossBar color '" + colorNombre + "'. Using PINK.");
            color = BossBar.Color.PINK;
        }

        // 1.0f = barra llena.
        BossBar.Overlay overlay;
        try {
            // Unlike the color, an unknown style aborts: no bar is shown and nothing is stored.
            overlay = BossBar.Overlay.valueOf(estiloNombre.toUpperCase());
        } catch (IllegalArgumentException ignored) {
            console.advertencia("Invalid BossBar style '" + estiloNombre
                    + "'. Valid: PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20.");
            return;
        }

        // Progress 1.0f is a full bar, and nothing here changes it afterwards.
        BossBar bossBar = BossBar.bossBar(mensaje, 1.0f, color, overlay);
        // There is at most one bar per UUID. It is stored before it is shown so that
        // ocultarBossBar and the shutdown sweep can find it.
        bossBarsActivos.put(jugador.getUniqueId(), bossBar);
        // The scheduled hide below runs duracionSegundos later. For example, 10 hides the bar 10 s
        // after it appears.
        jugador.showBossBar(bossBar);

        // Programar el ocultado automático con el scheduler de Velocity; un boss bar más nuevo
        // del jugador queda visible.
        proxy.getScheduler()
                .buildTask(plugin, () -> {
                    if (bossBarsActivos.remove(jugador.getUniqueId(), bossBar)) jugador.hideBossBar(bossBar);
                })
                .delay(duracionSegundos, TimeUnit.SECONDS)
                .schedule();
    }

    /**
     * Oculta y remueve el boss bar activo del jugador, si lo tiene.
     * Es un no-op si el jugador no tiene boss bar activo.
     *
     * @param jugador jugador al que se le ocultará el boss bar.
     */
    public void ocultarBossBar(Player jugador) {
        // Removing the entry before hiding makes a second call for the same player a no-op.
        BossBar bossBar = bossBarsActivos.remove(jugador.getUniqueId());
        if (bossBar != null) {
            jugador.hideBossBar(bossBar);
        }
    }

    /**
     * Oculta y vacía todos los boss bars activos en el proxy.
     * Usado en {@code onProxyShutdown} para liberar recursos y limpiar el estado visual.
     */
    public void ocultarTodosBossBars() {
        // Players who have already left are skipped because getPlayer is empty. Their entries are
        // still dropped by the clear below.
        bossBarsActivos.forEach((uuid, bar) ->
                proxy.getPlayer(uuid).ifPresent(p -> p.hideBossBar(bar)));
        bossBarsActivos.clear();
    }

    /**
     * Muestra un boss bar de bienvenida usando la configuración de bienvenida.
     * Usado por {@link com.zentelio.ads.velocity.ads.WelcomeAd}.
     *
     * @param jugador         jugador destinatario.
     * @param duracionSegundos duración en segundos antes de ocultar.
     */
    void enviarBossBarBienvenida(Player jugador, int duracionSegundos) {
        // null is allowed because esBienvenida = true makes enviarBossBar read only the welcome
        // keys.
        enviarBossBar(jugador, null, duracionSegundos, true);
    }
}
