/*
 * Sends configured ads to players on a repeating proxy task. Each run picks one ad name at random
 * and delivers its chat lines, boss bar, action bar and title to the matching online players. One
 * boss bar per player is kept in a concurrent map by UUID. Per-bar hide timers, manual hiding,
 * shutdown and the welcome bar from WelcomeAd all use this map. iniciarScheduler, detenerScheduler
 * and recargar share the single task handle.
 */
package com.zentelio.ads.velocity.ads;

import com.zentelio.ads.core.util.TextUtil;
import com.zentelio.ads.velocity.config.ConfigManager;
import com.zentelio.ads.velocity.internal.ConsoleManager;
import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;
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

public final class AdManager {

    private final Object                    plugin;
    private final ProxyServer               proxy;
    private final ConfigManager             config;
    private final ConsoleManager            console;
    /**
     * This map is concurrent because scheduled hide tasks change it while other callers read and
     * clear it.
     */
    private final Map<UUID, BossBar>        bossBarsActivos = new ConcurrentHashMap<>();
    /**
     * A null task means no timer is running. The start guard checks it so a second timer is never
     * created.
     */
    private       ScheduledTask             tarea = null;

    public AdManager(Object plugin, ProxyServer proxy,
            ConfigManager config, ConsoleManager console) {
        this.plugin  = plugin;
        this.proxy   = proxy;
        this.config  = config;
        this.console = console;
    }

    public void iniciarScheduler() {
        if (tarea != null) {
            return;
        }

        // If there are no ads, the task stays null, so a later recargar can try again once ads
        // exist.
        List<String> anuncios = config.getNombresAnuncios();
        if (anuncios.isEmpty()) {
            console.advertencia("No ads configured in Ads-Configuration.");
            return;
        }

        // The cooldown is read in seconds. A value of 300 sends one ad every five minutes.
        long intervalo = config.getCooldown();
        tarea = proxy.getScheduler()
        		  .buildTask(plugin, this::enviarAnuncioAleatorio)
                  .repeat(intervalo, TimeUnit.SECONDS)
                  .schedule();
    }

    public void detenerScheduler() {
        if (tarea == null) {
        	return;
        }
        tarea.cancel();
        tarea = null;
    }

    public void recargar() {
        detenerScheduler();
        iniciarScheduler();
    }

    private void enviarAnuncioAleatorio() {
        // The timer keeps running while ads are disabled and does nothing on each run, so turning
        // ads back on takes effect without a restart.
        if (!config.isHabilitado()) {
        	return;
        }

        // The list is read again on every run. The empty check avoids nextInt(0), which throws
        // IllegalArgumentException.
        List<String> nombres = config.getNombresAnuncios();
        if (nombres.isEmpty()) {
        	return;
        }

        // Each ad has the same chance. With three names, nextInt(3) picks index 0, 1 or 2.
        String nombre = nombres.get(
                ThreadLocalRandom.current().nextInt(nombres.size())
        );

        int enviados = broadcastAnuncio(nombre);
        console.debug("Ad '" + nombre + "' sent to " + enviados + " player(s).");
    }

    /**
     * Returns how many players passed both filters. With a non-empty server list, a player not
     * connected to any backend is left out by orElse(false). A blank permission skips the
     * permission check.
     */
    public int broadcastAnuncio(String nombreAnuncio) {
        List<String> servidores = config.getServidoresAnuncio(nombreAnuncio);
        String       permiso    = config.getPermisoAnuncio(nombreAnuncio);

        // An empty server list means the ad goes to every server.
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
     * Each channel is checked and sent on its own, so an ad can use any mix of them. In chat lines
     * the center tags are removed and the rest is centred before the line is deserialized.
     */
    public void enviarAnuncioAJugador(Player jugador, String nombreAnuncio) {
        if (config.isChatHabilitado(nombreAnuncio)) {
            config.getLineasChat(nombreAnuncio).stream()
                    .map(linea -> linea.contains("<center>")
                            ? TextUtil.centrar(linea.replace("<center>", "").replace("</center>", ""))
                            : linea)
                    .map(config::deserializar)
                    .forEach(jugador::sendMessage);
        }

        if (config.isBossBarHabilitado(nombreAnuncio)) {
            enviarBossBar(jugador, nombreAnuncio,
                    config.getDuracionBossBar(nombreAnuncio), false);
        }

        if (config.isActionBarHabilitado(nombreAnuncio)) {
            jugador.sendActionBar(config.getMensajeActionBar(nombreAnuncio));
        }

        if (config.isTituloHabilitado(nombreAnuncio)) {
            // Title times are configured in ticks (50 ms each).
            Title.Times tiempos = Title.Times.times(
                    Duration.ofMillis(config.getTituloFadeIn(nombreAnuncio)  * 50L),
                    Duration.ofMillis(config.getTituloStay(nombreAnuncio)    * 50L),
                    Duration.ofMillis(config.getTituloFadeOut(nombreAnuncio) * 50L)
            );
            // Tick values become milliseconds. For example, a stay of 70 ticks becomes 3500 ms.
            jugador.showTitle(Title.title(
                    config.getTitulo(nombreAnuncio),
                    config.getSubtitulo(nombreAnuncio),
                    tiempos));
        }
    }

    /**
     * Welcome bars pass a null ad name because their settings come from the welcome section, not
     * from any ad.
     */
    private void enviarBossBar(Player jugador, String nombreAnuncio,
            int duracionSegundos, boolean esBienvenida) {
        // Any earlier bar is hidden and untracked first, so each player has at most one bar.
        ocultarBossBar(jugador);

        Component mensaje;
        String colorNombre;
        String estiloNombre;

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
            // The colour name is matched without regard to case, so "blue" becomes BLUE. An
            // unknown name falls back to PINK instead of cancelling the bar.
            color = BossBar.Color.valueOf(colorNombre.toUpperCase());
        } catch (IllegalArgumentException e) {
            console.advertencia("Invalid BossBar color '" + colorNombre + "'. Using PINK.");
            color = BossBar.Color.PINK;
        }

        BossBar.Overlay overlay;
        try {
            overlay = BossBar.Overlay.valueOf(estiloNombre.toUpperCase());
        } catch (IllegalArgumentException e) {
            console.advertencia("Invalid BossBar style '" + estiloNombre
                    + "'. Valid: PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20.");
            // A bad style stops here, after the old bar was already hidden, so the player is left
            // with no bar.
            return;
        }

        // Progress 1.0f shows the bar full.
        BossBar bossBar = BossBar.bossBar(mensaje, 1.0f, color, overlay);
        bossBarsActivos.put(jugador.getUniqueId(), bossBar);
        jugador.showBossBar(bossBar);

        // The timer hides this bar only while it is still the one tracked for the player.
        proxy.getScheduler()
        		.buildTask(plugin, () -> {
        			// Removing by key and value together stops an old timer from hiding a newer
        			// bar. If a 10-second bar is replaced at second 5, the first timer finds the
        			// new bar at second 10 and leaves it alone.
        			if (bossBarsActivos.remove(jugador.getUniqueId(), bossBar)) jugador.hideBossBar(bossBar);
        		})
                .delay(duracionSegundos, TimeUnit.SECONDS)
                .schedule();
    }

    public void ocultarBossBar(Player jugador) {
        // Does nothing if the player has no tracked bar.
        BossBar bossBar = bossBarsActivos.remove(jugador.getUniqueId());
        if (bossBar != null) {
        	jugador.hideBossBar(bossBar);
        }
    }

    public void ocultarTodosBossBars() {
        // Players who are no longer online are skipped. The map is cleared afterwards either way.
        bossBarsActivos.forEach((uuid, bossBar) ->
        		proxy.getPlayer(uuid).ifPresent(p -> p.hideBossBar(bossBar)));
        bossBarsActivos.clear();
    }

    /**
     * Package-private so WelcomeAd can reuse the same tracking and hide timer.
     */
    void enviarBossBarBienvenida(Player jugador, int duracionSegundos) {
        enviarBossBar(jugador, null, duracionSegundos, true);
    }
}
