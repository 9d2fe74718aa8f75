/*
 * Sends configured ads to online players over up to four channels: chat with an optional sound,
 * boss bar, action bar and title, using Adventure audiences wrapped around Bukkit players. A sync
 * repeating task picks one ad name at random each cooldown. broadcastAnuncio then filters online
 * players by the ad's worlds and permission before sending. Boss bars are tracked per player UUID
 * in bossBarsActivos, so each player has at most one bar from this class. A delayed task hides
 * each bar after its duration, and the same map lets quit handling and plugin disable hide bars
 * early. WelcomeAd reuses the boss bar path through the package-private welcome method.
 */
package com.zentelio.ads.spigot.ads;

import com.zentelio.ads.core.util.TextUtil;
import com.zentelio.ads.spigot.config.ConfigManager;
import com.zentelio.ads.spigot.internal.ConsoleManager;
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

/**
 * Gestiona todos los anuncios en Spigot/Paper usando Adventure API.
 */
public final class AdManager {

    private final JavaPlugin   plugin;
    private final ConfigManager config;
    private final ConsoleManager console;
    private final BukkitAudiences audiences;

    /** Mapa UUID del jugador → BossBar activa. */
    private final Map<UUID, BossBar> bossBarsActivos = new HashMap<>();
    /**
     * Bukkit task id of the repeating ad task, where -1 means no task is scheduled.
     * iniciarScheduler and detenerScheduler both test it, so repeated calls do nothing.
     */
    private int tareaId = -1;

    public AdManager(JavaPlugin plugin, ConfigManager config,
                     ConsoleManager console, BukkitAudiences audiences) {
        this.plugin    = plugin;
        this.config    = config;
        this.console   = console;
        this.audiences = audiences;
    }

    // ── Scheduler ─────────────────────────────────────────────────────────

    public void iniciarScheduler() {
        if (tareaId != -1) return;

        List<String> anuncios = config.getNombresAnuncios();
        // With no ad names the task is not scheduled and tareaId stays -1, so a later recargar
        // tries again.
        if (anuncios.isEmpty()) {
            console.advertencia("No ads configured in Ads-Configuration.");
            return;
        }

        // The cooldown is in seconds and the server runs 20 ticks per second, so a 30-second
        // cooldown gives 600 ticks. The same value is used as the first delay, so the first ad
        // arrives one full interval after start.
        long intervaloTicks = config.getCooldown() * 20L;
        tareaId = plugin.getServer().getScheduler()
                .scheduleSyncRepeatingTask(plugin,
                        this::enviarAnuncioAleatorio,
                        intervaloTicks, intervaloTicks);
    }

    public void detenerScheduler() {
        if (tareaId == -1) return;
        plugin.getServer().getScheduler().cancelTask(tareaId);
        tareaId = -1;
    }

    /**
     * Stopping first resets tareaId to -1, so the start call is not skipped and picks up a changed
     * cooldown or ad list.
     */
    public void recargar() {
        detenerScheduler();
        iniciarScheduler();
    }

    // ── Envío de anuncios ─────────────────────────────────────────────────

    private void enviarAnuncioAleatorio() {
        // Checked on every run, so the task can stay scheduled while sending nothing when ads are
        // disabled.
        if (!config.isHabilitado()) return;

        List<String> nombres = config.getNombresAnuncios();
        // The list is read again on each run, so an emptied list skips the run instead of calling
        // nextInt with zero, which would throw.
        if (nombres.isEmpty()) return;

        // nextInt(size) returns an index from 0 to size-1 with equal chance, for example 0, 1 or 2
        // for three ads.
        String nombre = nombres.get(ThreadLocalRandom.current().nextInt(nombres.size()));
        int enviados  = broadcastAnuncio(nombre);
        console.debug("Ad '" + nombre + "' sent to " + enviados + " player(s).");
    }

    /**
     * Envía el anuncio a todos los jugadores que cumplen las condiciones.
     *
     * @return cantidad de jugadores que lo recibieron
     */
    public int broadcastAnuncio(String nombreAnuncio) {
        List<String> mundos  = config.getMundosAnuncio(nombreAnuncio);
        String       permiso = config.getPermisoAnuncio(nombreAnuncio);

        // An empty world list means every world, and a blank permission means no permission is
        // needed. peek sends the ad to each player who passes both filters, and count returns how
        // many did: with 5 players online and 3 of them in a listed world, the result is 3.
        return (int) plugin.getServer().getOnlinePlayers().stream()
                .filter(p -> mundos.isEmpty() || mundos.contains(p.getWorld().getName()))
                .filter(p -> permiso.isBlank() || p.hasPermission(permiso))
                .peek(p -> enviarAnuncioAJugador(p, nombreAnuncio))
                .count();
    }

    /**
     * Envía un anuncio completo a un jugador específico.
     */
    public void enviarAnuncioAJugador(Player jugador, String nombreAnuncio) {
        Audience audience = audiences.player(jugador);

        // The channels go out in a fixed order: chat, boss bar, action bar, then title. Each is
        // sent only when its own flag is enabled.
        if (config.isChatHabilitado(nombreAnuncio)) enviarChat(jugador, nombreAnuncio);
        if (config.isBossBarHabilitado(nombreAnuncio))
            enviarBossBar(audience, jugador, nombreAnuncio,
                    config.getDuracionBossBar(nombreAnuncio), false);
        if (config.isActionBarHabilitado(nombreAnuncio))
            audience.sendActionBar(config.getMensajeActionBar(nombreAnuncio));
        if (config.isTituloHabilitado(nombreAnuncio))
            enviarTitle(audience, nombreAnuncio);
    }

    // ── Métodos privados ──────────────────────────────────────────────────

    private void enviarChat(Player jugador, String nombreAnuncio) {
        Audience audience = audiences.player(jugador);
        // Lines containing the center tag have both tags removed and are padded by
        // TextUtil.centrar before being parsed into components. Other lines are parsed unchanged.
        config.getLineasChat(nombreAnuncio).stream()
                .map(linea -> linea.contains("<center>")
                        ? TextUtil.centrar(linea.replace("<center>", "").replace("</center>", ""))
                        : linea)
                .map(config::deserializar)
                .forEach(audience::sendMessage);

        String nombreSonido = config.getSonidoChat(nombreAnuncio);
        // A blank sound name means the chat ad plays no sound.
        if (!nombreSonido.isBlank()) {
            reproducirSonido(jugador, nombreSonido);
        }
    }

    private void enviarBossBar(Audience audience, Player jugador,
                               String nombreAnuncio, int duracionSegundos, boolean esBienvenida) {
        // Any bar already shown to this player is hidden and removed from the map first, so the
        // new bar replaces the old one.
        ocultarBossBar(jugador);

        Component mensaje;
        String    colorNombre;
        String    estiloNombre;

        // Welcome bars take their text, color and style from the welcome settings and never read
        // nombreAnuncio.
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
        // An unknown color name falls back to PINK, and the bar is still shown.
        try { color = BossBar.Color.valueOf(colorNombre.toUpperCase()); }
        catch (IllegalArgumentException e) {
            console.advertencia("Invalid BossBar color '" + colorNombre + "'. Using PINK.");
            color = BossBar.Color.PINK;
        }

        BossBar.Overlay overlay;
        try { overlay = BossBar.Overlay.valueOf(estiloNombre.toUpperCase()); }
        catch (IllegalArgumentException e) {
            console.advertencia("Invalid BossBar style '" + estiloNombre +
                    "'. Valid: PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20.");
            // An unknown style stops here instead. The player's previous bar has already been
            // hidden above, and no new bar is shown or tracked.
            return;
        }

        // A progress of 1.0 shows a full bar, which this class does not change while it is shown.
        BossBar bossBar = BossBar.bossBar(mensaje, 1.0f, color, overlay);
        bossBarsActivos.put(jugador.getUniqueId(), bossBar);
        audience.showBossBar(bossBar);

        // Seconds are converted to ticks at 20 per second. If a newer bar replaced this one, the
        // two-argument remove leaves the newer bar up.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // The two-argument remove succeeds only while this exact bar is still mapped, so
            // ocultarBossBar or a replacement bar turns this task into a no-op.
            if (bossBarsActivos.remove(jugador.getUniqueId(), bossBar)) {
                audiences.player(jugador).hideBossBar(bossBar);
            }
        }, duracionSegundos * 20L);
    }

    private void enviarTitle(Audience audience, String nombreAnuncio) {
        // Fade-in, stay and fade-out are configured in ticks at 50 ms each, so 10, 70 and 20 ticks
        // become 500 ms, 3.5 s and 1 s.
        Title.Times tiempos = Title.Times.times(
                Duration.ofMillis(config.getTituloFadeIn(nombreAnuncio) * 50L),
                Duration.ofMillis(config.getTituloStay(nombreAnuncio) * 50L),
                Duration.ofMillis(config.getTituloFadeOut(nombreAnuncio) * 50L));

        audience.showTitle(Title.title(
                config.getTitulo(nombreAnuncio),
                config.getSubtitulo(nombreAnuncio),
                tiempos));
    }

    // ── Gestión de BossBars ───────────────────────────────────────────────

    public void ocultarBossBar(Player jugador) {
        // Removing the bar from the map before hiding it means its pending timed task finds
        // nothing to remove and does nothing.
        BossBar bossBar = bossBarsActivos.remove(jugador.getUniqueId());
        if (bossBar != null) {
            audiences.player(jugador).hideBossBar(bossBar);
        }
    }

    public void ocultarTodosBossBars() {
        // Players no longer online are skipped when hiding, but afterwards the map is cleared for
        // everyone.
        bossBarsActivos.forEach((uuid, bossBar) -> {
            Player jugador = plugin.getServer().getPlayer(uuid);
            if (jugador != null) audiences.player(jugador).hideBossBar(bossBar);
        });
        bossBarsActivos.clear();
    }

    private void reproducirSonido(Player jugador, @NotNull String nombreSonido) {
        try {
            // The configured name is upper-cased before matching, so "entity_player_levelup"
            // resolves to ENTITY_PLAYER_LEVELUP. The sound plays at the player's location with
            // volume and pitch of 1.
            Sound bukkit = Sound.valueOf(nombreSonido.toUpperCase());
            jugador.playSound(jugador.getLocation(), bukkit, 1.0f, 1.0f);
        } catch (IllegalArgumentException e) {
            console.advertencia("Invalid sound configured: '" + nombreSonido + "'");
        }
    }

    // ── Acceso al bossBar de bienvenida desde WelcomeAd ───────────────────

    /** Uso interno de WelcomeAd para mostrar la BossBar de bienvenida. */
    void enviarBossBarBienvenida(Audience audience, Player jugador, int duracionSegundos) {
        // The ad name is null here because the welcome branch does not read it. Only the duration
        // comes from the caller.
        enviarBossBar(audience, jugador, null, duracionSegundos, true);
    }
}
