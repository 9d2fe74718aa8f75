/*
 * Schedules and delivers the configured ads. A repeating sync task picks one ad name at random
 * every cooldown, and broadcastAnuncio sends it to online players who pass the world and
 * permission filters. enviarAnuncioAJugador then fans the ad out to chat, boss bar, action bar and
 * title according to that ad's flags. Boss bars share one map holding at most one bar per player:
 * each new bar, whether ad or welcome, hides the previous one, and a delayed task hides it later
 * unless it was replaced. tareaId holds -1 when no task is running, which makes starting and
 * stopping idempotent.
 */
package com.zentelio.ads.spigot.ads;

import com.zentelio.ads.spigot.config.ConfigManager;
import com.zentelio.ads.spigot.internal.ConsoleManager;
import com.zentelio.ads.spigot.util.TextUtil;
import com.zentelio.shaded.kyori.adventure.audience.Audience;
import com.zentelio.shaded.kyori.adventure.bossbar.BossBar;
import com.zentelio.shaded.kyori.adventure.platform.bukkit.BukkitAudiences;
import com.zentelio.shaded.kyori.adventure.text.Component;
import com.zentelio.shaded.kyori.adventure.title.Title;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public final class AdManager {

    private final JavaPlugin plugin;
    private final ConfigManager config;
    private final ConsoleManager console;
    private final BukkitAudiences audiences;

    // BossBars activos por jugador (UUID → BossBar Kyori)
    private final Map<UUID, BossBar> bossBarsActivos = new HashMap<>();

    /**
     * -1 is the sentinel for "no repeating task scheduled".
     */
    private int tareaId = -1;

    public AdManager(JavaPlugin plugin,
                     ConfigManager config,
                     ConsoleManager console,
                     BukkitAudiences audiences) {
        this.plugin = plugin;
        this.config = config;
        this.console = console;
        this.audiences = audiences;
    }

    public void iniciarScheduler() {
        // This guard prevents a second repeating task from being scheduled while one is already
        // running.
        if (tareaId != -1) return;

        List<String> anuncios = config.getNombresAnuncios();
        // With no ads, no task is scheduled and tareaId stays -1, so a later recargar can try
        // again.
        if (anuncios.isEmpty()) {
            console.advertencia("No ads configured in Ads-Configuration.");
            return;
        }

        // The cooldown is in seconds at 20 ticks each, so 300 gives 6000 ticks. It is used as both
        // delay and period, so the first ad arrives one full cooldown after start.
        long intervaloTicks = config.getCooldown() * 20L;

        // El cooldown corre desde el inicio
        this.tareaId = plugin.getServer().getScheduler()
                .scheduleSyncRepeatingTask(plugin, this::enviarAnuncioAleatorio,
                        intervaloTicks, intervaloTicks);
    }
    public void detenerScheduler() {
        if (tareaId == -1) return;
        plugin.getServer().getScheduler().cancelTask(tareaId);
        tareaId = -1;
    }

    public void recargar() {
        // The stop must come first, because iniciarScheduler returns early while a task id is set.
        // Restarting picks up a changed cooldown or ad list.
        detenerScheduler();
        iniciarScheduler();
    }

    private void enviarAnuncioAleatorio() {
        // The task keeps running while ads are disabled but sends nothing, so enabling them again
        // needs no reschedule.
        if (!config.isHabilitado()) return;

        List<String> nombres = config.getNombresAnuncios();
        // This is rechecked on each run because nextInt(0) throws on an empty list.
        if (nombres.isEmpty()) return;

        // The pick is uniform and independent each time, so the same ad can repeat.
        String nombre = nombres.get(ThreadLocalRandom.current().nextInt(nombres.size()));
        int enviados = broadcastAnuncio(nombre);
        console.info("Ad '" + nombre + "' sent to " + enviados + " player(s).");
    }

    public int broadcastAnuncio(String nombreAnuncio) {
        // An empty world list means every world, and a blank permission means no permission is
        // required.
        List<String> mundos = config.getMundosAnuncio(nombreAnuncio);
        String permiso = config.getPermisoAnuncio(nombreAnuncio);

        // peek sends the ad to each player who passes both filters, and count returns how many
        // did, cast to int.
        return (int) plugin.getServer().getOnlinePlayers().stream()
                .filter(p -> mundos.isEmpty() || mundos.contains(p.getWorld().getName()))
                .filter(p -> permiso.isBlank() || p.hasPermission(permiso))
                .peek(p -> enviarAnuncioAJugador(p, nombreAnuncio))
                .count();
    }

    public void enviarAnuncioAJugador(Player jugador, String nombreAnuncio) {
        Audience audience = audiences.player(jugador);

        // Each channel is checked on its own, so any combination, including none, can be sent.
        if (config.isChatHabilitado(nombreAnuncio))      enviarChat(jugador, nombreAnuncio);
        if (config.isBossBarHabilitado(nombreAnuncio))   enviarBossBar(audience, jugador, nombreAnuncio, config.getDuracionBossBar(nombreAnuncio), false);
        if (config.isActionBarHabilitado(nombreAnuncio)) audience.sendActionBar(config.getMensajeActionBar(nombreAnuncio));
        if (config.isTituloHabilitado(nombreAnuncio))    enviarTitle(audience, nombreAnuncio);
    }

    private void enviarChat(Player jugador, String nombreAnuncio) {
        Audience audience = audiences.player(jugador);
        config.getLineasChat(nombreAnuncio).stream()
                .map(linea -> linea.contains("<center>")
                        ? TextUtil.centrar(linea
                        .replace("<center>", "")
                        .replace("</center>", ""))
                        : linea)
                .map(config::deserializar)
                .forEach(audience::sendMessage);

        String nombreSonido = config.getSonidoChat(nombreAnuncio);
        if (!nombreSonido.isBlank()) {
            reproducirSonido(jugador, nombreSonido);
        }
    }

    private void enviarBossBar(Audience audience, Player jugador, String nombreAnuncio, int duracionSegundos, boolean esBienvenida) {
        // Hiding the current bar first keeps the at-most-one-bar-per-player rule. It also means a
        // failed style below leaves the player with no bar.
        ocultarBossBar(jugador);

        // Usa config de bienvenida o de anuncio según el caso
        Component mensaje;
        String colorNombre;
        String estiloNombre;

        // The welcome path passes a null ad name, and it always takes this branch, so that null is
        // never used for a lookup.
        if (esBienvenida) {
            mensaje = config.getMensajeBienvenidaBossBar();
            colorNombre = config.getColorBienvenidaBossBar();
            estiloNombre = config.getEstiloBienvenidaBossBar();
        } else {
            mensaje = config.getMensajeBossBar(nombreAnuncio);
            colorNombre = config.getColorBossBar(nombreAnuncio);
            estiloNombre = config.getEstiloBossBar(nombreAnuncio);
        }

        BossBar.Color color;
        try {
            // An unknown color logs a warning and falls back to PINK.
            color = BossBar.Color.valueOf(colorNombre.toUpperCase());
        } catch (IllegalArgumentException ex) {
            console.advertencia("Invalid BossBar color '" + colorNombre + "'. Using PINK.");
            color = BossBar.Color.PINK;
        }

        BossBar.Overlay overlay;
        try {
            overlay = BossBar.Overlay.valueOf(estiloNombre.toUpperCase());
        } catch (IllegalArgumentException ex) {
            console.advertencia("Invalid BossBar style '" + estiloNombre + "'. Valid: PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20.");
            // An unknown style aborts entirely: no bar is created or tracked.
            return;
        }

        // A progress of 1.0 shows a full bar.
        BossBar bossBar = BossBar.bossBar(mensaje, 1.0f, color, overlay);
        bossBarsActivos.put(jugador.getUniqueId(), bossBar);
        audience.showBossBar(bossBar);

        // The hide is scheduled after duracionSegundos × 20 ticks, so 10 seconds gives 200 ticks.
        // The two-argument remove leaves a newer bar shown since then up.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (bossBarsActivos.remove(jugador.getUniqueId(), bossBar)) {
                audiences.player(jugador).hideBossBar(bossBar);
            }
        }, duracionSegundos * 20L);
    }
    private void enviarTitle(Audience audience, String nombreAnuncio) {
        // Ticks are turned into milliseconds at 50 ms each; for example, a stay of 70 gives 3500
        // ms.
        Title.Times tiempos = Title.Times.times(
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

    public void ocultarBossBar(Player jugador) {
        // Removing before hiding means a later expiry task finds no match and does nothing.
        // Calling this with no tracked bar is a no-op.
        BossBar bossBar = bossBarsActivos.remove(jugador.getUniqueId());
        if (bossBar != null) {
            audiences.player(jugador).hideBossBar(bossBar);
        }
    }

    public void ocultarTodosBossBars() {
        // Players who have gone offline are skipped for hiding, but their entries are still
        // dropped by the clear below.
        bossBarsActivos.forEach((uuid, bossBar) -> {
            Player p = plugin.getServer().getPlayer(uuid);
            if (p != null) audiences.player(p).hideBossBar(bossBar);
        });
        // The clear runs after the loop, since removing entries inside forEach on a HashMap would
        // throw.
        bossBarsActivos.clear();
    }

    private void reproducirSonido(Player jugador, @NotNull String nombreSonido) {
        try {
            Sound bukkit = Sound.valueOf(nombreSonido.toUpperCase());
            jugador.playSound(jugador.getLocation(), bukkit, 1.0f, 1.0f);
        } catch (IllegalArgumentException ex) {
            console.advertencia("Invalid sound configured: '" + nombreSonido + "'");
        }
    }

    /**
     * This is package-private so WelcomeAd, in the same package, can reuse the bar tracking. The
     * null name is safe because the welcome flag selects the welcome config.
     */
    void enviarBossBarBienvenida(Audience audience, Player jugador, int duracionSegundos) {
        enviarBossBar(audience, jugador, null, duracionSegundos, true);
    }

}
