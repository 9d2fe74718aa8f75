/*
 * Loads Settings.yml from the plugin data folder into the shared `config` tree, which every getter
 * then reads. If the file is missing, the bundled default is copied in first. A file that fails to
 * load is moved into Error/, and one whose Config-Version differs is moved into Outdated/; either
 * way the bundled default is then reloaded. Getters cover plugin flags, permissions, prefixed
 * messages, each ad under Ads-Configuration.<name> and the Welcome-Ad section. They supply a
 * default for any missing key and turn MiniMessage text into Components, and only setHabilitado
 * writes back to disk.
 */
package com.zentelio.ads.bungee.config;

import com.zentelio.ads.bungee.internal.ConsoleManager;
import com.zentelio.shaded.kyori.adventure.text.Component;
import com.zentelio.shaded.kyori.adventure.text.minimessage.MiniMessage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

import org.jetbrains.annotations.NotNull;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Gestor de configuración para BungeeCord.
 * Usa {@link Configuration} y {@link YamlConfiguration} de BungeeCord directamente.
 * Todos los mensajes de cara al usuario usan MiniMessage.
 */
public final class ConfigManager {

    /**
     * verificarVersion compares the Config-Version key against this value, and any other value
     * resets the file. A missing key reads as "", so it also counts as a mismatch.
     */
    public static final String VERSION_CONFIG = "9.0.1";

    /**
     * One shared parser turns every stored MiniMessage string into a Component, so tags like <red>
     * are resolved only here.
     */
    private static final MiniMessage MINI = MiniMessage.miniMessage();

    private final Plugin         plugin;
    private final ConsoleManager console;

    /**
     * Parsed YAML tree that all getters read; it is replaced on each load, after error recovery
     * and after a version reset, and changed in memory only by setHabilitado.
     */
    private Configuration config;
    /**
     * Set in cargarConfig, then used by both recovery paths as the file to rename away and as the
     * path reloaded once the default is copied back.
     */
    private File          archivoConfig;

    /**
     * Crea e inicializa el gestor de configuración.
     *
     * @param plugin  plugin propietario
     * @param console consola del plugin
     */
    public ConfigManager(@NotNull Plugin plugin, @NotNull ConsoleManager console) {
        this.plugin  = plugin;
        this.console = console;
        // Loading runs inside the constructor, so the file has been read before any getter can be
        // called.
        cargarConfig();
    }

    // ── Carga / guardado ──────────────────────────────────────────

    /** Carga o recarga el archivo Settings.yml desde disco. */
    public void cargarConfig() {
        // Creates the folders first so that the default copy and any later move into Error/ or
        // Outdated/ have a folder to land in.
        asegurarDirectorios();
        archivoConfig = new File(plugin.getDataFolder(), "Settings.yml");
        // Only a missing file triggers the copy; copiarRecurso does nothing if the jar has no
        // resource of that name.
        if (!archivoConfig.exists()) copiarRecurso("Settings.yml");

        console.separador();
        console.exito("Loading configuration file...");

        try {
            ConfigurationProvider proveedor = ConfigurationProvider
                    .getProvider(YamlConfiguration.class);
            config = proveedor.load(archivoConfig);
            console.exito("Configuration loaded successfully.");
            console.separador();
        } catch (IOException | YAMLException e) {
            // A file that cannot be read or parsed is moved aside and replaced, not left in place to fail
            // again on the next load.
            manejarErrorConfig(e);
        }
    }

    private void guardarConfig() {
        try {
            ConfigurationProvider proveedor = ConfigurationProvider
                    .getProvider(YamlConfiguration.class);
            // Writes the whole in-memory tree over Settings.yml, so edits made on disk since the
            // last load are overwritten by the values held in memory.
            proveedor.save(config, archivoConfig);
        } catch (IOException e) {
            // A failed save is only logged; the value changed in memory stays in effect until the
            // next reload.
            console.error("Error saving configuration: " + e.getMessage());
        }
    }

    /**
     * Maneja un error de lectura de la configuración.
     * Mueve el archivo corrupto a {@code Error/Settings-yyyyMMdd-HHmmss.yml},
     * restaura la versión por defecto y loguea los pasos.
     *
     * @param e excepción de lectura
     */
    private void manejarErrorConfig(@NotNull Exception e) {
        console.error("\u2500\u2500\u2500 Error reading Settings.yml \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        console.error("Cause: " + e.getMessage());
        console.error("The corrupted file was saved to the Error/ folder.");
        console.error("Default configuration has been restored.");
        console.error("\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        console.separador();

        File dirError = new File(plugin.getDataFolder(), "Error");
        // The timestamp goes down to the second, so a failure at 14:05:09 produces a name ending
        // in -140509.yml, and two failures within the same second would aim at the same name.
        String marca  = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
        File destino  = new File(dirError, "Settings-" + marca + ".yml");

        // The rename must free the Settings.yml path before the copy, because copiarRecurso calls
        // Files.copy without a replace option, which fails when the target already exists.
        if (archivoConfig.renameTo(destino)) {
            copiarRecurso("Settings.yml");
            try {
                ConfigurationProvider proveedor = ConfigurationProvider
                        .getProvider(YamlConfiguration.class);
                // Points config at the freshly copied default, so later getters see default values
                // rather than the old tree.
                config = proveedor.load(archivoConfig);
            } catch (IOException ex) {
                console.error("Could not load default configuration: " + ex.getMessage());
            }
        }
    }

    private void asegurarDirectorios() {
        // mkdirs just returns false when a folder already exists, so this is safe to run on every
        // load and reload.
        plugin.getDataFolder().mkdirs();
        new File(plugin.getDataFolder(), "Outdated").mkdirs();
        new File(plugin.getDataFolder(), "Error").mkdirs();
    }

    private void copiarRecurso(@NotNull String nombre) {
        // try-with-resources closes the jar resource stream even when the copy throws.
        try (InputStream in = plugin.getResourceAsStream(nombre)) {
            if (in != null) {
                // The target keeps the resource's own name, so the default lands directly in the
                // data folder as Settings.yml.
                Files.copy(in, new File(plugin.getDataFolder(), nombre).toPath());
            }
        } catch (IOException e) {
            console.error("Could not copy resource '" + nombre + "': " + e.getMessage());
        }
    }

    // ── Versión ───────────────────────────────────────────────────

    /**
     * Compara la versión del Settings.yml con la esperada.
     * Si no coinciden: guarda el archivo actual en {@code Outdated/Settings-yyyyMMdd-HHmmss.yml}
     * y restaura la versión por defecto manteniendo el nombre original.
     */
    public void verificarVersion() {
        // Reading through getString turns a missing key into "", which can never equal
        // VERSION_CONFIG.
        String versionActual = getString("Config-Version", "");
        if (VERSION_CONFIG.equals(versionActual)) return;

        console.error("\u2500\u2500\u2500 Outdated configuration \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        console.error("Detected version:  " + versionActual);
        console.error("Expected version:  " + VERSION_CONFIG);
        console.error("Old file saved to Outdated/.");
        console.error("Default configuration has been restored.");
        console.error("\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        console.separador();

        File dirOld  = new File(plugin.getDataFolder(), "Outdated");
        String marca = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
        File destino = new File(dirOld, "Settings-" + marca + ".yml");

        // Same rename-then-copy order as manejarErrorConfig: the copy succeeds only once the old
        // file has left the Settings.yml path.
        if (archivoConfig.renameTo(destino)) {
            copiarRecurso("Settings.yml");
            try {
                ConfigurationProvider proveedor = ConfigurationProvider
                        .getProvider(YamlConfiguration.class);
                config = proveedor.load(archivoConfig);
            } catch (IOException e) {
                console.error("Could not load default configuration: " + e.getMessage());
            }
        }
    }

    // ── Plugin-Configuration ──────────────────────────────────────

    /**
     * Activa o desactiva el plugin y guarda el estado en el archivo de configuración.
     *
     * @param habilitado {@code true} para activar, {@code false} para desactivar
     */
    public void setHabilitado(boolean habilitado) {
        // Updates the tree and saves it to disk at once, so the flag survives a reload that
        // rereads the file.
        config.set("Plugin-Configuration.Enabled", habilitado);
        guardarConfig();
    }

    public boolean isHabilitado() {
        // If the key is absent, ads are treated as enabled.
        return config.getBoolean("Plugin-Configuration.Enabled", true);
    }

    public boolean isSuprimirMensajesUnionSalida() {
        return config.getBoolean("Plugin-Configuration.Disable-Join-Leave-Messages", false);
    }

    public boolean isDebugHabilitado() {
        return config.getBoolean("Plugin-Configuration.Debug", false);
    }

    // ── Permisos ──────────────────────────────────────────────────

    /**
     * @param clave clave bajo la sección {@code Permissions:}
     * @return permiso, o {@code ""} si no existe
     */
    @NotNull
    public String getPermiso(@NotNull String clave) {
        // A missing permission key gives "" instead of null, so callers can test it with isEmpty
        // or isBlank.
        return Optional.ofNullable(config.getString("Permissions." + clave)).orElse("");
    }

    // ── Mensajes ──────────────────────────────────────────────────

    /**
     * Devuelve un {@link Component} MiniMessage con el prefijo ya aplicado.
     *
     * @param clave clave bajo la sección {@code Messages:} (sin incluir {@code Prefix})
     * @return mensaje procesado con MiniMessage, incluyendo el prefijo configurado
     */
    @NotNull
    public Component getMensajePrefijado(@NotNull String clave) {
        // The prefix is joined to the message before a single parse, so a tag opened in the prefix
        // carries into the message. For example, "<gold>[Ads] " plus "Reloaded." parses as one
        // string, and both parts come out gold.
        String prefijo = Optional.ofNullable(config.getString("Messages.Prefix")).orElse("");
        String mensaje = Optional.ofNullable(config.getString("Messages." + clave))
                .orElse("<red>Clave no encontrada: " + clave + "</red>");
        return MINI.deserialize(prefijo + mensaje);
    }

    /**
     * Deserializa cualquier texto MiniMessage arbitrario a {@link Component}.
     *
     * @param raw texto MiniMessage a deserializar
     * @return {@link Component} procesado por MiniMessage
     */
    @NotNull
    public Component deserializar(@NotNull String raw) {
        // Parses the given text as-is, with no prefix added; AdManager uses it for each chat line
        // after any centring.
        return MINI.deserialize(raw);
    }

    /**
     * Devuelve el texto raw de un mensaje, sin procesar MiniMessage.
     *
     * @param clave clave bajo {@code Messages:}
     * @return texto raw, o vacío si no existe
     */
    @NotNull
    public String getMensajeCrudo(@NotNull String clave) {
        // Returns the text without parsing, so MiniMessage tags stay as literal characters in the
        // string.
        return Optional.ofNullable(config.getString("Messages." + clave)).orElse("");
    }

    // ── Ads-Configuration ─────────────────────────────────────────

    public int getCooldown() {
        // A missing key gives 60, but a value below 1 is replaced by 10: Cooldown: 0 or -3 yields
        // 10 with a warning, and an absent key yields 60. This keeps the scheduling period
        // positive.
        int valor = config.getInt("Ads-Configuration.Cooldown", 60);
        if (valor < 1) {
            console.advertencia("Ads-Configuration.Cooldown < 1. Usando 10 segundos.");
            return 10;
        }
        return valor;
    }

    @NotNull
    public List<String> getNombresAnuncios() {
        // Every child key of Ads-Configuration except Cooldown is taken as an ad name, in the
        // order getKeys returns them.
        Configuration seccion = config.getSection("Ads-Configuration");
        if (seccion == null) {
            console.error("Section Ads-Configuration not found in Settings.yml.");
            // A missing section is logged as an error and yields an empty list, which makes
            // iniciarScheduler skip scheduling and the periodic broadcast return early.
            return List.of();
        }
        return seccion.getKeys().stream()
                .filter(k -> !k.equals("Cooldown"))
                .collect(Collectors.toUnmodifiableList());
    }

    @NotNull
    public List<String> getServidoresAnuncio(@NotNull String nombreAnuncio) {
        // AdManager reads an empty list here as no server restriction, so the ad reaches players
        // on every server.
        return config.getStringList("Ads-Configuration." + nombreAnuncio + ".Servers");
    }

    @NotNull
    public String getPermisoAnuncio(@NotNull String nombreAnuncio) {
        // A missing permission becomes "", which broadcastAnuncio treats as blank, so no
        // permission check is applied.
        return Optional.ofNullable(config.getString("Ads-Configuration." + nombreAnuncio + ".Permission"))
                .orElse("");
    }

    public boolean isChatHabilitado(@NotNull String nombreAnuncio) {
        return config.getBoolean("Ads-Configuration." + nombreAnuncio + ".Chat.Enabled", false);
    }

    @NotNull
    public List<String> getLineasChat(@NotNull String nombreAnuncio) {
        List<String> lineas = config.getStringList("Ads-Configuration." + nombreAnuncio + ".Chat.Lines");
        // An empty or missing Lines list becomes one red placeholder line, so an ad with chat
        // enabled still shows something.
        return lineas.isEmpty() ? List.of("<red>Sin contenido de chat configurado.</red>") : lineas;
    }

    public boolean isBossBarHabilitado(@NotNull String nombreAnuncio) {
        return config.getBoolean("Ads-Configuration." + nombreAnuncio + ".Boss-Bar.Enabled", false);
    }

    @NotNull
    public Component getMensajeBossBar(@NotNull String nombreAnuncio) {
        // A missing message becomes a red placeholder, so an enabled boss bar never appears with
        // empty text.
        String raw = Optional.ofNullable(
                config.getString("Ads-Configuration." + nombreAnuncio + ".Boss-Bar.Message"))
                .orElse("<red>Sin mensaje.</red>");
        return MINI.deserialize(raw);
    }

    @NotNull
    public String getColorBossBar(@NotNull String nombreAnuncio) {
        // The colour is returned as a plain name with PINK as the fallback; this method does not
        // check it against any set of valid colours.
        return Optional.ofNullable(
                config.getString("Ads-Configuration." + nombreAnuncio + ".Boss-Bar.Color"))
                .orElse("PINK");
    }

    @NotNull
    public String getEstiloBossBar(@NotNull String nombreAnuncio) {
        // The style is likewise returned as plain text with SOLID as the fallback and no checking
        // here.
        return Optional.ofNullable(
                config.getString("Ads-Configuration." + nombreAnuncio + ".Boss-Bar.Style"))
                .orElse("SOLID");
    }

    public int getDuracionBossBar(@NotNull String nombreAnuncio) {
        // Clamped to at least one second: 0 or -5 becomes 1, and a missing key becomes 10.
        return Math.max(1, config.getInt(
                "Ads-Configuration." + nombreAnuncio + ".Boss-Bar.Duration-Seconds", 10));
    }

    public boolean isActionBarHabilitado(@NotNull String nombreAnuncio) {
        return config.getBoolean("Ads-Configuration." + nombreAnuncio + ".Action-Bar.Enabled", false);
    }

    @NotNull
    public Component getMensajeActionBar(@NotNull String nombreAnuncio) {
        String raw = Optional.ofNullable(
                config.getString("Ads-Configuration." + nombreAnuncio + ".Action-Bar.Message"))
                .orElse("<red>Sin mensaje.</red>");
        return MINI.deserialize(raw);
    }

    public boolean isTituloHabilitado(@NotNull String nombreAnuncio) {
        return config.getBoolean("Ads-Configuration." + nombreAnuncio + ".Title.Enabled", false);
    }

    @NotNull
    public Component getTitulo(@NotNull String nombreAnuncio) {
        String raw = Optional.ofNullable(
                config.getString("Ads-Configuration." + nombreAnuncio + ".Title.Title"))
                .orElse("<red>Sin título.</red>");
        return MINI.deserialize(raw);
    }

    @NotNull
    public Component getSubtitulo(@NotNull String nombreAnuncio) {
        // A missing subtitle parses "" into an empty Component, so the title shows with a blank
        // subtitle line.
        String raw = Optional.ofNullable(
                config.getString("Ads-Configuration." + nombreAnuncio + ".Title.Subtitle"))
                .orElse("");
        return MINI.deserialize(raw);
    }

    public int getTituloFadeIn(@NotNull String nombreAnuncio) {
        // The three title timings are in ticks and are not clamped. AdManager multiplies them by
        // 50 ms, so the defaults 10, 70 and 20 become 0.5 s, 3.5 s and 1 s.
        return config.getInt("Ads-Configuration." + nombreAnuncio + ".Title.Fade-In", 10);
    }

    public int getTituloStay(@NotNull String nombreAnuncio) {
        return config.getInt("Ads-Configuration." + nombreAnuncio + ".Title.Stay", 70);
    }

    public int getTituloFadeOut(@NotNull String nombreAnuncio) {
        return config.getInt("Ads-Configuration." + nombreAnuncio + ".Title.Fade-Out", 20);
    }

    // ── Welcome-Ad ────────────────────────────────────────────────

    public boolean isBienvenidaHabilitada() {
        // The welcome ad is enabled by default, but each of its display parts defaults to off, so
        // an empty section shows nothing.
        return config.getBoolean("Welcome-Ad.Enabled", true);
    }

    public boolean isBienvenidaChatHabilitado() {
        return config.getBoolean("Welcome-Ad.Content.Chat.Enabled", false);
    }

    @NotNull
    public List<String> getLineasBienvenidaChat() {
        List<String> lineas = config.getStringList("Welcome-Ad.Content.Chat.Lines");
        // Same placeholder rule as ad chat lines: an empty list becomes one red line.
        return lineas.isEmpty() ? List.of("<red>Sin contenido de bienvenida.</red>") : lineas;
    }

    public boolean isBienvenidaBossBarHabilitado() {
        return config.getBoolean("Welcome-Ad.Content.Boss-Bar.Enabled", false);
    }

    @NotNull
    public Component getMensajeBienvenidaBossBar() {
        String raw = Optional.ofNullable(
                config.getString("Welcome-Ad.Content.Boss-Bar.Message"))
                .orElse("<red>Sin mensaje.</red>");
        return MINI.deserialize(raw);
    }

    @NotNull
    public String getColorBienvenidaBossBar() {
        return Optional.ofNullable(
                config.getString("Welcome-Ad.Content.Boss-Bar.Color")).orElse("PINK");
    }

    @NotNull
    public String getEstiloBienvenidaBossBar() {
        return Optional.ofNullable(
                config.getString("Welcome-Ad.Content.Boss-Bar.Style")).orElse("SOLID");
    }

    public int getDuracionBienvenidaBossBar() {
        // Same lower bound of one second as ad boss bars; a missing key gives 10.
        return Math.max(1, config.getInt("Welcome-Ad.Content.Boss-Bar.Duration-Seconds", 10));
    }

    public boolean isBienvenidaActionBarHabilitado() {
        return config.getBoolean("Welcome-Ad.Content.Action-Bar.Enabled", false);
    }

    @NotNull
    public Component getMensajeBienvenidaActionBar() {
        String raw = Optional.ofNullable(
                config.getString("Welcome-Ad.Content.Action-Bar.Message"))
                .orElse("<red>Sin mensaje.</red>");
        return MINI.deserialize(raw);
    }

    public boolean isBienvenidaTituloHabilitado() {
        return config.getBoolean("Welcome-Ad.Content.Title.Enabled", false);
    }

    @NotNull
    public Component getTituloBienvenida() {
        String raw = Optional.ofNullable(
                config.getString("Welcome-Ad.Content.Title.Title"))
                .orElse("<red>Sin título.</red>");
        return MINI.deserialize(raw);
    }

    @NotNull
    public Component getSubtituloBienvenida() {
        String raw = Optional.ofNullable(
                config.getString("Welcome-Ad.Content.Title.Subtitle"))
                .orElse("");
        return MINI.deserialize(raw);
    }

    public int getBienvenidaTituloFadeIn() {
        // Welcome title timings are ticks too, with the same unclamped defaults as ad titles.
        return config.getInt("Welcome-Ad.Content.Title.Fade-In", 10);
    }

    public int getBienvenidaTituloStay() {
        return config.getInt("Welcome-Ad.Content.Title.Stay", 70);
    }

    public int getBienvenidaTituloFadeOut() {
        return config.getInt("Welcome-Ad.Content.Title.Fade-Out", 20);
    }

    // ── Helpers internos ──────────────────────────────────────────

    @NotNull
    private String getString(@NotNull String ruta, @NotNull String defecto) {
        // Turns a null read into the given default, which lets verificarVersion compare strings
        // without a null check.
        return Optional.ofNullable(config.getString(ruta)).orElse(defecto);
    }
}
