/*
 * Loads the plugin's Settings.yml into an in-memory YAML tree when the object is built, then
 * exposes typed getters that all read the single shared config field. Because of that, a reload or
 * version swap changes what every later getter returns. cargarConfig creates the Outdated and
 * Error folders, copies the bundled default if the file is absent, and parses it. A parse failure
 * goes to manejarErrorConfig, which moves the file aside under a timestamped name and reloads the
 * bundled default. verificarVersion is a separate call that checks Config-Version and does the
 * same swap into Outdated. Missing keys fall back to fixed defaults or red MiniMessage
 * placeholders.
 */
package com.zentelio.ads.spigot.config;

import com.zentelio.ads.spigot.internal.ConsoleManager;
import com.zentelio.shaded.kyori.adventure.text.Component;
import com.zentelio.shaded.kyori.adventure.text.minimessage.MiniMessage;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Gestor central de configuración del plugin.
 * <p>
 * Carga {@code Settings.yml} al inicio. Si la carga falla, mueve el archivo
 * a {@code Error/} y carga la configuración por defecto.
 * </p>
 */
public final class ConfigManager {

    /** Versión esperada del archivo de configuración. */
    public static final String VERSION_CONFIG = "9.0.1";

    /**
     * Static, so every instance of this class and every Component-building method share one
     * parser.
     */
    private static final MiniMessage MINI = MiniMessage.miniMessage();

    /* ─── Campos ─────────────────────────────────────────────────────────────── */

    private final JavaPlugin   plugin;
    /**
     * Receives the status lines this class prints, through the separador, exito, error and
     * advertencia calls seen below.
     */
    private final ConsoleManager consola;

    /**
     * Starts as an empty YamlConfiguration rather than null, so if the first load fails and no
     * default can be restored, getters still return their fallback values instead of throwing.
     */
    private FileConfiguration config = new YamlConfiguration();
    /**
     * Assigned by each cargarConfig call. guardarConfig, manejarErrorConfig and verificarVersion
     * all act on this path, so they rely on cargarConfig having run first, which the constructor
     * ensures.
     */
    private File archivoConfig;

    /* ─── Constructor ────────────────────────────────────────────────────────── */

    public ConfigManager(JavaPlugin plugin, ConsoleManager consola) {
        this.plugin  = plugin;
        this.consola = consola;
        // Loading here makes the object ready as soon as it exists; it must come after both
        // assignments above because cargarConfig uses plugin and consola.
        cargarConfig();
    }

    /* ─── Ciclo de vida ──────────────────────────────────────────────────────── */

    /**
     * Carga {@code Settings.yml} desde disco.
     * Si no existe, lo copia desde los recursos internos del JAR.
     */
    public void cargarConfig() {
        // Runs before any load so Error/ already exists when the failure path tries to rename into
        // it.
        asegurarDirectorios();
        archivoConfig = new File(plugin.getDataFolder(), "Settings.yml");

        if (!archivoConfig.exists()) {
            // With replace set to false this copies the Settings.yml bundled in the jar; it only
            // runs when the file is absent, so an existing user file is not overwritten here.
            plugin.saveResource("Settings.yml", false);
        }

        consola.separador();
        consola.exito("Loading configuration file...");

        try {
            // load throws on an unreadable or malformed file, so it reaches manejarErrorConfig
            // instead of loading as empty.
            final YamlConfiguration cargada = new YamlConfiguration();
            // Parsing into a fresh object and assigning it only after success keeps the previous
            // config in place if load throws partway through.
            cargada.load(archivoConfig);
            config = cargada;
            consola.exito("Configuration loaded successfully.");
            consola.separador();
        } catch (Exception e) {
            // Catching Exception covers both read errors and YAML syntax errors thrown by load.
            manejarErrorConfig(e);
        }
    }

    /** Guarda el {@link FileConfiguration} actual en memoria hacia el disco. */
    private void guardarConfig() {
        try {
            // Writes the whole in-memory tree; if the write fails the error is only logged, and
            // the in-memory value stays changed for the rest of the session.
            config.save(archivoConfig);
        } catch (IOException e) {
            consola.error("Error saving configuration: " + e.getMessage());
        }
    }

    /* ─── Manejo de errores ──────────────────────────────────────────────────── */

    private void manejarErrorConfig(Exception excepcion) {
        consola.error("─── Error reading Settings.yml ───────────────────────────");
        consola.error("Cause: " + excepcion.getMessage());
        consola.error("The corrupted file was saved to the Error/ folder.");
        consola.error("Default configuration has been restored.");
        consola.error("──────────────────────────────────────────────────────");
        consola.separador();

        File dirError = new File(plugin.getDataFolder(), "Error");
        // The stamp is eight date digits, a dash and six time digits, so two failures within the
        // same second would produce the same target name.
        String marca = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
        File destino = new File(dirError, "Settings-" + marca + ".yml");

        // renameTo returns false if Error/ is missing or the move fails. In that case nothing is
        // restored, and config keeps whatever value it had before, which is empty on the first load
        // from the constructor.
        if (archivoConfig.renameTo(destino)) {
            // After the move the path is free, so the bundled default is written there;
            // loadConfiguration logs problems instead of throwing, so a faulty bundled file does
            // not re-enter this handler.
            plugin.saveResource("Settings.yml", false);
            config = YamlConfiguration.loadConfiguration(archivoConfig);
        }
    }

    /* ─── Verificación de versión ────────────────────────────────────────────── */

    /**
     * Compara la versión del {@code Settings.yml} con {@link #VERSION_CONFIG}.
     * Si difiere, mueve el archivo a {@code Outdated/} e instala el nuevo.
     */
    public void verificarVersion() {
        // A missing Config-Version reads as the empty string, which never equals VERSION_CONFIG,
        // so a file without the key is treated as outdated.
        String versionActual = getString("Config-Version", "");

        // Plain string equality with no ordering: a lower version, a higher version or a value
        // with a trailing space all count as a mismatch and are replaced.
        if (!VERSION_CONFIG.equals(versionActual)) {
            consola.error("─── Outdated configuration ───────────────────────────────");
            consola.error("Detected version:  " + versionActual);
            consola.error("Expected version:  " + VERSION_CONFIG);
            consola.error("Old file saved to Outdated/.");
            consola.error("Default configuration has been restored.");
            consola.error("──────────────────────────────────────────────────────");
            consola.separador();

            // Outdated/ was created by asegurarDirectorios during cargarConfig, and archivoConfig
            // is set there too, so this method must be called after a load.
            File dirOld = new File(plugin.getDataFolder(), "Outdated");
            String marca = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
            File destino = new File(dirOld, "Settings-" + marca + ".yml");

            // Same move-then-restore sequence as the error path; if renameTo fails, the current
            // file and its loaded values stay in use.
            if (archivoConfig.renameTo(destino)) {
                plugin.saveResource("Settings.yml", false);
                config = YamlConfiguration.loadConfiguration(archivoConfig);
            }
        }
    }

    /* ─── Helpers de directorios ─────────────────────────────────────────────── */

    private void asegurarDirectorios() {
        // Both folders are created on every load; the mkdirs results are ignored because an
        // existing folder is the normal case.
        new File(plugin.getDataFolder(), "Outdated").mkdirs();
        new File(plugin.getDataFolder(), "Error").mkdirs();
    }

    /* ═══════════════════════════════════════════════════════════════════════
       GETTERS DE CONFIGURACIÓN
       ═══════════════════════════════════════════════════════════════════════ */

    /* ─── Plugin-Configuration ───────────────────────────────────────────────── */

    public void setHabilitado(boolean habilitado) {
        // The only setter: it changes the in-memory tree and saves right away, so the next
        // cargarConfig rereads the new value instead of the old one.
        config.set("Plugin-Configuration.Enabled", habilitado);
        guardarConfig();
    }

    public boolean isHabilitado() {
        // Defaults to true, so a file lacking the key leaves the plugin enabled.
        return config.getBoolean("Plugin-Configuration.Enabled", true);
    }

    public boolean isSuprimirMensajesUnionSalida() {
        return config.getBoolean("Plugin-Configuration.Disable-Join-Leave-Messages", false);
    }

    public boolean isDebugHabilitado() {
        return config.getBoolean("Plugin-Configuration.Debug", false);
    }

    /* ─── Permisos ───────────────────────────────────────────────────────────── */

    @NotNull
    public String getPermiso(String clave) {
        // The key is appended to the Permissions section, e.g. clave "X" reads Permissions.X; a
        // missing entry gives an empty string rather than null, matching @NotNull.
        return Optional.ofNullable(config.getString("Permissions." + clave))
                       .orElse("");
    }

    /* ─── Mensajes ───────────────────────────────────────────────────────────── */

    /** Devuelve el prefijo concatenado con el mensaje especificado. */
    @NotNull
    public Component getMensajePrefijado(String clave) {
        // The prefix and message are joined before parsing, so a tag left open in the prefix
        // carries into the message; a missing prefix adds nothing.
        String prefijo = Optional.ofNullable(config.getString("Messages.Prefix")).orElse("");
        String mensaje = Optional.ofNullable(config.getString("Messages." + clave))
                                 .orElse("<red>Clave no encontrada: " + clave + "</red>");
        return MINI.deserialize(prefijo + mensaje);
    }

    /** Devuelve el mensaje sin prefijo. */
    @NotNull
    public Component getMensaje(String clave) {
        String raw = Optional.ofNullable(config.getString("Messages." + clave))
                             .orElse("<red>Clave no encontrada: " + clave + "</red>");
        return MINI.deserialize(raw);
    }

    /** Deserializa una cadena cruda en formato MiniMessage a {@link Component}. */
    @NotNull
    public Component deserializar(String miniMessageRaw) {
        // No config lookup: lets callers format their own runtime text with the same parser used
        // for configured messages.
        return MINI.deserialize(miniMessageRaw);
    }

    /** Devuelve el valor crudo de una clave de mensaje (sin deserializar). */
    @NotNull
    public String getMensajeCrudo(String clave) {
        // Returns unparsed text so a caller can edit it, for example by substituting values,
        // before passing it to deserializar; a missing key gives an empty string.
        return Optional.ofNullable(config.getString("Messages." + clave))
                       .orElse("");
    }

    /* ─── Ads-Configuration — global ─────────────────────────────────────────── */

    /**
     * Devuelve el cooldown en segundos.
     * Si el valor es menor a 1, lo fuerza a 10 y emite una advertencia.
     */
    public int getCooldown() {
        // A missing key gives 60; any value below 1, such as 0 or -5, returns 10 and logs the
        // warning again on each call, since nothing is cached.
        int valor = config.getInt("Ads-Configuration.Cooldown", 60);
        if (valor < 1) {
            consola.advertencia("Ads-Configuration.Cooldown < 1. Usando valor mínimo de 10 segundos.");
            return 10;
        }
        return valor;
    }

    /**
     * Devuelve la lista de nombres de anuncios definidos en {@code Ads-Configuration},
     * excluyendo la clave {@code Cooldown}.
     */
    @NotNull
    public List<String> getNombresAnuncios() {
        // Ads are the direct subsections of Ads-Configuration; a missing section logs an error and
        // yields an empty list.
        ConfigurationSection seccion = config.getConfigurationSection("Ads-Configuration");
        if (seccion == null) {
            consola.error("Section Ads-Configuration not found in Settings.yml.");
            return List.of();
        }
        // getKeys(false) lists only direct children, so keys Cooldown, Store and Discord yield
        // [Store, Discord]; any other non-section key would also pass as an ad name, and the
        // result is unmodifiable.
        return seccion.getKeys(false).stream()
                      .filter(k -> !k.equals("Cooldown"))
                      .collect(Collectors.toUnmodifiableList());
    }

    /* ─── Ads-Configuration.<nombre> — campos base ───────────────────────────── */

    /** Devuelve la lista de mundos donde se mostrará el anuncio. */
    @NotNull
    public List<String> getMundosAnuncio(String nombreAnuncio) {
        // getStringList gives an empty list for a missing key, so callers get no worlds rather
        // than null.
        return config.getStringList("Ads-Configuration." + nombreAnuncio + ".Worlds");
    }

    /** Devuelve el permiso requerido para ver el anuncio. */
    @NotNull
    public String getPermisoAnuncio(String nombreAnuncio) {
        // A missing permission becomes an empty string; how an empty value is handled is up to the
        // caller.
        return Optional.ofNullable(config.getString("Ads-Configuration." + nombreAnuncio + ".Permission"))
                       .orElse("");
    }

    /* ─── Ads-Configuration.<nombre>.Chat ────────────────────────────────────── */

    public boolean isChatHabilitado(String nombreAnuncio) {
        // Every display channel of an ad defaults to off, so an ad shows nothing until at least
        // one channel is enabled.
        return config.getBoolean("Ads-Configuration." + nombreAnuncio + ".Chat.Enabled", false);
    }

    @NotNull
    public String getSonidoChat(String nombreAnuncio) {
        // The sound is returned as a name string, defaulting to BLOCK_NOTE_BLOCK_PLING; this class
        // does not check that the name is valid.
        return Optional.ofNullable(config.getString("Ads-Configuration." + nombreAnuncio + ".Chat.Sound"))
                       .orElse("BLOCK_NOTE_BLOCK_PLING");
    }

    /** Devuelve las líneas del anuncio en chat. Si están vacías, devuelve mensaje de error. */
    @NotNull
    public List<String> getLineasChat(String nombreAnuncio) {
        List<String> lineas = config.getStringList("Ads-Configuration." + nombreAnuncio + ".Chat.Lines");
        // A missing or empty Lines list becomes one red placeholder line, so callers always get at
        // least one line to send.
        return lineas.isEmpty() ? List.of("<red>Sin contenido de chat configurado.</red>") : lineas;
    }

    /* ─── Ads-Configuration.<nombre>.Boss-Bar ────────────────────────────────── */

    public boolean isBossBarHabilitado(String nombreAnuncio) {
        return config.getBoolean("Ads-Configuration." + nombreAnuncio + ".Boss-Bar.Enabled", false);
    }

    @NotNull
    public Component getMensajeBossBar(String nombreAnuncio) {
        // A missing message is parsed as a red placeholder, so the bar is never blank.
        String raw = Optional.ofNullable(config.getString("Ads-Configuration." + nombreAnuncio + ".Boss-Bar.Message"))
                             .orElse("<red>Sin mensaje de BossBar.</red>");
        return MINI.deserialize(raw);
    }

    @NotNull
    public String getColorBossBar(String nombreAnuncio) {
        // Returned as a raw name, defaulting to PINK, with no check that it is a valid colour.
        return Optional.ofNullable(config.getString("Ads-Configuration." + nombreAnuncio + ".Boss-Bar.Color"))
                       .orElse("PINK");
    }

    @NotNull
    public String getEstiloBossBar(String nombreAnuncio) {
        // Raw style name, defaulting to SOLID, with no validation here.
        return Optional.ofNullable(config.getString("Ads-Configuration." + nombreAnuncio + ".Boss-Bar.Style"))
                       .orElse("SOLID");
    }

    public int getDuracionBossBar(String nombreAnuncio) {
        // Clamped to at least 1 second: 0 or -3 becomes 1, and a missing key gives 10.
        return Math.max(1, config.getInt("Ads-Configuration." + nombreAnuncio + ".Boss-Bar.Duration-Seconds", 10));
    }

    /* ─── Ads-Configuration.<nombre>.Action-Bar ──────────────────────────────── */

    public boolean isActionBarHabilitado(String nombreAnuncio) {
        return config.getBoolean("Ads-Configuration." + nombreAnuncio + ".Action-Bar.Enabled", false);
    }

    @NotNull
    public Component getMensajeActionBar(String nombreAnuncio) {
        // A missing message falls back to a red placeholder Component.
        String raw = Optional.ofNullable(config.getString("Ads-Configuration." + nombreAnuncio + ".Action-Bar.Message"))
                             .orElse("<red>Sin mensaje de ActionBar.</red>");
        return MINI.deserialize(raw);
    }

    /* ─── Ads-Configuration.<nombre>.Title ───────────────────────────────────── */

    public boolean isTituloHabilitado(String nombreAnuncio) {
        return config.getBoolean("Ads-Configuration." + nombreAnuncio + ".Title.Enabled", false);
    }

    @NotNull
    public Component getTitulo(String nombreAnuncio) {
        String raw = Optional.ofNullable(config.getString("Ads-Configuration." + nombreAnuncio + ".Title.Title"))
                             .orElse("<red>Sin título.</red>");
        // A missing title is parsed as a red placeholder.
        return MINI.deserialize(raw);
    }

    @NotNull
    public Component getSubtitulo(String nombreAnuncio) {
        // A missing subtitle parses to an empty Component, so the title is shown alone.
        String raw = Optional.ofNullable(config.getString("Ads-Configuration." + nombreAnuncio + ".Title.Subtitle"))
                             .orElse("");
        return MINI.deserialize(raw);
    }

    public int getTituloFadeIn(String nombreAnuncio) {
        // Fade-In, Stay and Fade-Out are read as plain ints with defaults of 10, 70 and 20 and no
        // clamping, so negative values reach callers unchanged.
        return config.getInt("Ads-Configuration." + nombreAnuncio + ".Title.Fade-In", 10);
    }

    public int getTituloStay(String nombreAnuncio) {
        return config.getInt("Ads-Configuration." + nombreAnuncio + ".Title.Stay", 70);
    }

    public int getTituloFadeOut(String nombreAnuncio) {
        return config.getInt("Ads-Configuration." + nombreAnuncio + ".Title.Fade-Out", 20);
    }

    /* ─── Welcome-Ad ─────────────────────────────────────────────────────────── */

    public boolean isBienvenidaHabilitada() {
        // The Welcome-Ad switch defaults to true, while each of its channels below defaults to
        // false.
        return config.getBoolean("Welcome-Ad.Enabled", true);
    }

    /* Welcome-Ad.Content.Chat */

    public boolean isBienvenidaChatHabilitado() {
        return config.getBoolean("Welcome-Ad.Content.Chat.Enabled", false);
    }

    @NotNull
    public String getSonidoBienvenidaChat() {
        // Same default sound name as the per-ad chat channel.
        return Optional.ofNullable(config.getString("Welcome-Ad.Content.Chat.Sound"))
                       .orElse("BLOCK_NOTE_BLOCK_PLING");
    }

    @NotNull
    public List<String> getLineasBienvenidaChat() {
        List<String> lineas = config.getStringList("Welcome-Ad.Content.Chat.Lines");
        // An empty or missing list is replaced by a single red placeholder line.
        return lineas.isEmpty() ? List.of("<red>Sin contenido de bienvenida.</red>") : lineas;
    }

    /* Welcome-Ad.Content.Boss-Bar */

    public boolean isBienvenidaBossBarHabilitado() {
        return config.getBoolean("Welcome-Ad.Content.Boss-Bar.Enabled", false);
    }

    @NotNull
    public Component getMensajeBienvenidaBossBar() {
        String raw = Optional.ofNullable(config.getString("Welcome-Ad.Content.Boss-Bar.Message"))
                             .orElse("<red>Sin mensaje.</red>");
        // A missing message is parsed as a red placeholder.
        return MINI.deserialize(raw);
    }

    @NotNull
    public String getColorBienvenidaBossBar() {
        // Raw colour name, defaulting to PINK.
        return Optional.ofNullable(config.getString("Welcome-Ad.Content.Boss-Bar.Color"))
                       .orElse("PINK");
    }

    @NotNull
    public String getEstiloBienvenidaBossBar() {
        // Raw style name, defaulting to SOLID.
        return Optional.ofNullable(config.getString("Welcome-Ad.Content.Boss-Bar.Style"))
                       .orElse("SOLID");
    }

    public int getDuracionBienvenidaBossBar() {
        // Clamped to at least 1 second, with a default of 10, the same as the per-ad bar.
        return Math.max(1, config.getInt("Welcome-Ad.Content.Boss-Bar.Duration-Seconds", 10));
    }

    /* Welcome-Ad.Content.Action-Bar */

    public boolean isBienvenidaActionBarHabilitado() {
        return config.getBoolean("Welcome-Ad.Content.Action-Bar.Enabled", false);
    }

    @NotNull
    public Component getMensajeBienvenidaActionBar() {
        String raw = Optional.ofNullable(config.getString("Welcome-Ad.Content.Action-Bar.Message"))
                             .orElse("<red>Sin mensaje.</red>");
        // A missing message falls back to a red placeholder.
        return MINI.deserialize(raw);
    }

    /* Welcome-Ad.Content.Title */

    public boolean isBienvenidaTituloHabilitado() {
        return config.getBoolean("Welcome-Ad.Content.Title.Enabled", false);
    }

    @NotNull
    public Component getTituloBienvenida() {
        String raw = Optional.ofNullable(config.getString("Welcome-Ad.Content.Title.Title"))
                             .orElse("<red>Sin título.</red>");
        // A missing title falls back to a red placeholder.
        return MINI.deserialize(raw);
    }

    @NotNull
    public Component getSubtituloBienvenida() {
        String raw = Optional.ofNullable(config.getString("Welcome-Ad.Content.Title.Subtitle"))
                             .orElse("");
        // A missing subtitle yields an empty Component.
        return MINI.deserialize(raw);
    }

    public int getBienvenidaTituloFadeIn() {
        // The three welcome title timings use the same 10, 70 and 20 defaults as per-ad titles,
        // also without clamping.
        return config.getInt("Welcome-Ad.Content.Title.Fade-In", 10);
    }

    public int getBienvenidaTituloStay() {
        return config.getInt("Welcome-Ad.Content.Title.Stay", 70);
    }

    public int getBienvenidaTituloFadeOut() {
        return config.getInt("Welcome-Ad.Content.Title.Fade-Out", 20);
    }

    /* ─── Helper genérico ────────────────────────────────────────────────────── */

    /** Devuelve un String de la config o el valor por defecto si no existe. */
    @NotNull
    private String getString(String ruta, String defecto) {
        // Only verificarVersion calls this; it turns a missing key into defecto so the comparison
        // there never receives null.
        return Optional.ofNullable(config.getString(ruta)).orElse(defecto);
    }
}
