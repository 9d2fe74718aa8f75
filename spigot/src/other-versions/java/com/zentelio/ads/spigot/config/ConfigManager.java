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
 * Gestor centralizado de configuración (Settings.yml).
 *
 * <ul>
 *   <li>Capa de mensajes <b>MiniMessage</b>: los mensajes se deserializan con
 *       MiniMessage y se devuelven como {@link Component} de Adventure.</li>
 *   <li>Verificación de versión: cuando la versión del archivo del usuario
 *       difiere de {@link #VERSION_CONFIG}, el archivo antiguo se respalda en
 *       {@code Outdated/} y se restaura la plantilla predeterminada.</li>
 *   <li>Recuperación ante error de carga con respaldo con marca de fecha
 *       en {@code Error/}.</li>
 *   <li>{@link #setHabilitado(boolean)} persiste en disco mediante
 *       {@code config.save()}.</li>
 * </ul>
 *
 * <p>Formato de marca de tiempo: {@code yyyyMMdd-HHmmss}
 * (p. ej. {@code Settings-20250422-140530.yml}).</p>
 */
public final class ConfigManager {

    /** Versión esperada del archivo Settings.yml. */
    public static final String VERSION_CONFIG = "9.0.0";

    /** MiniMessage re-usado para deserializar todas las cadenas de mensajes. */
    private static final MiniMessage MINI = MiniMessage.miniMessage();

    private final JavaPlugin plugin;
    private final ConsoleManager console;
    private FileConfiguration config = new YamlConfiguration();
    private File archivoConfig;

    /**
     * Loading happens in the constructor, so every getter works as soon as construction returns.
     */
    public ConfigManager(@NotNull final JavaPlugin plugin,
                         @NotNull final ConsoleManager console) {
        this.plugin = plugin;
        this.console = console;
        cargarConfig();
    }

    // ── Ciclo de vida ─────────────────────────────────────────────────────────

    /**
     * Carga (o recarga) {@code Settings.yml}.
     *
     * <p>Si la carga lanza una excepción, el archivo se mueve a {@code Error/}
     * con una marca de tiempo {@code yyyyMMdd-HHmmss}, se extrae la plantilla
     * predeterminada del JAR y se vuelve a cargar desde disco.</p>
     */
    public void cargarConfig() {
        // Outdated/ and Error/ must exist before a renameTo into them can succeed.
        asegurarDirectorios();
        archivoConfig = new File(plugin.getDataFolder(), "Settings.yml");

        if (!archivoConfig.exists()) {
            // With replace set to false, the bundled template is written only when the file is
            // missing. An existing user file is never overwritten here.
            plugin.saveResource("Settings.yml", false);
        }

        console.separador();
        console.exito("Loading configuration file...");
        // Any exception from loading, a malformed file included, is handed to manejarErrorConfig
        // instead of propagating to the caller.
        try {
            final YamlConfiguration cargada = new YamlConfiguration();
            cargada.load(archivoConfig);
            config = cargada;
            console.exito("Configuration loaded successfully.");
            console.separador();
        } catch (final Exception e) {
            manejarErrorConfig(e);
        }
    }

    /**
     * Serializa la configuración en memoria de vuelta al disco.
     * Captura {@link IOException} y lo registra sin lanzarlo.
     */
    private void guardarConfig() {
        try {
            // This writes the whole in-memory tree. A failed save is only logged, so the in-memory
            // change still applies for the rest of the session.
            config.save(archivoConfig);
        } catch (final IOException e) {
            console.error("Error saving configuration: " + e.getMessage());
        }
    }

    /**
     * Maneja un error de carga: mueve el archivo a {@code Error/}
     * y re-inicializa desde el JAR.
     */
    private void manejarErrorConfig(final Exception excepcion) {
        console.error("\u2500\u2500\u2500 Error reading Settings.yml \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        console.error("Cause: " + excepcion.getMessage());
        console.error("The corrupted file was saved to the Error/ folder.");
        console.error("Default configuration has been restored.");
        console.error("\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        console.separador();

        final File dirError = new File(plugin.getDataFolder(), "Error");
        // The timestamp has one-second precision, for example Settings-20250422-140530.yml.
        final String marca = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
        final File destino = new File(dirError, "Settings-" + marca + ".yml");

        // Extraction and reload run only after a successful move, because saveResource with
        // replace set to false would not overwrite the file still in place. If the rename fails,
        // config keeps its previous value.
        if (archivoConfig.renameTo(destino)) {
            plugin.saveResource("Settings.yml", false);
            config = YamlConfiguration.loadConfiguration(archivoConfig);
        }
    }

    private void asegurarDirectorios() {
        // The mkdirs result is not checked. A directory that already exists is the normal case.
        new File(plugin.getDataFolder(), "Outdated").mkdirs();
        new File(plugin.getDataFolder(), "Error").mkdirs();
    }

    // ── Verificación de versión ───────────────────────────────────────────────

    /**
     * Compara {@code Config-Version} del archivo del usuario con
     * {@link #VERSION_CONFIG}. Cuando difieren (o falta la clave),
     * el archivo antiguo se respalda como {@code Outdated/Settings-yyyyMMdd-HHmmss.yml}
     * y la plantilla predeterminada se extrae del JAR.
     */
    public void verificarVersion() {
        // A missing Config-Version reads as "", which never matches, so a file without the key
        // counts as outdated.
        final String versionActual = getString("Config-Version", "");
        // Only this exact string passes. Values such as "9.0" or "9.0.0 " trigger the backup and
        // restore.
        if ("9.0.0".equals(versionActual)) {
            return;
        }
        console.error("\u2500\u2500\u2500 Outdated configuration \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        console.error("Detected version:  " + versionActual);
        console.error("Expected version:  " + VERSION_CONFIG);
        console.error("Old file saved to Outdated/.");
        console.error("Default configuration has been restored.");
        console.error("\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        console.separador();

        final File dirOld = new File(plugin.getDataFolder(), "Outdated");
        final String marca = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
        final File destino = new File(dirOld, "Settings-" + marca + ".yml");

        // This uses the same move-then-extract order as the error path, so nothing is replaced
        // unless the rename succeeds.
        if (archivoConfig.renameTo(destino)) {
            plugin.saveResource("Settings.yml", false);
            config = YamlConfiguration.loadConfiguration(archivoConfig);
        }
    }

    // ── Configuración del plugin ──────────────────────────────────────────────

    /**
     * Habilita o deshabilita el ciclo de vida del plugin y persiste el estado
     * en la configuración.
     */
    public void setHabilitado(final boolean habilitado) {
        // The change is persisted to disk immediately, not just kept in memory.
        config.set("Plugin-Configuration.Enabled", habilitado);
        guardarConfig();
    }

    public boolean isHabilitado() {
        // Defaults to true when the key is absent.
        return config.getBoolean("Plugin-Configuration.Enabled", true);
    }

    public boolean isSuprimirMensajesUnionSalida() {
        return config.getBoolean("Plugin-Configuration.Disable-Join-Leave-Messages", false);
    }

    public boolean isDebugHabilitado() {
        return config.getBoolean("Plugin-Configuration.Debug", false);
    }

    @NotNull
    public String getPermiso(final String clave) {
        // A missing permission key yields "" rather than null.
        return Optional.ofNullable(config.getString("Permissions." + clave)).orElse("");
    }

    // ── Mensajes — Capa MiniMessage ───────────────────────────────────────────

    /**
     * Devuelve la cadena de mensaje con prefijo como componente rico MiniMessage.
     * adjunta primero el {@code Messages.Prefix}, luego deserializa todo el conjunto
     * con MiniMessage.
     *
     * @param clave clave bajo {@code Messages.*} en Settings.yml
     */
    @NotNull
    public Component getMensajePrefijado(final String clave) {
        // The prefix is joined before parsing, so any tag left open in Prefix also styles the
        // message. A missing Prefix adds nothing, and a missing message key renders a red
        // placeholder naming the key.
        final String prefijo = Optional.ofNullable(config.getString("Messages.Prefix")).orElse("");
        final String mensaje = Optional.ofNullable(config.getString("Messages." + clave))
                .orElse("<red>Clave no encontrada: " + clave + "</red>");
        return MINI.deserialize(prefijo + mensaje);
    }

    /**
     * Devuelve un mensaje sin prefijo como componente MiniMessage.
     *
     * @param clave clave bajo {@code Messages.*} en Settings.yml
     */
    @NotNull
    public Component getMensaje(final String clave) {
        final String raw = Optional.ofNullable(config.getString("Messages." + clave))
                .orElse("<red>Clave no encontrada: " + clave + "</red>");
        return MINI.deserialize(raw);
    }

    /**
     * Deserializa una cadena sin procesar con formato MiniMessage.
     */
    @NotNull
    public Component deserializar(final String miniMessageRaw) {
        return MINI.deserialize(miniMessageRaw);
    }

    /**
     * Devuelve la cadena sin procesar {@code Messages.*} sin ninguna deserialización,
     * útil para la manipulación de texto antes de construir un componente.
     */
    @NotNull
    public String getMensajeCrudo(final String clave) {
        // Unlike getMensaje, a missing key yields "" rather than the red placeholder.
        return Optional.ofNullable(config.getString("Messages." + clave)).orElse("");
    }

    // ── Cooldown de Anuncios ─────────────────────────────────────────────────────

    /**
     * Valor de cooldown global entre anuncios automáticos, en segundos.
     *
     * @return intervalo de cooldown; {@code 60} si no está configurado y {@code 10} si es menor que 1.
     */
    public int getCooldown() {
        // A missing key gives 60. Any value below 1 gives 10, not 1: 0 becomes 10, -5 becomes 10,
        // and 30 stays 30.
        final int valor = config.getInt("Ads-Configuration.Cooldown", 60);
        if (valor < 1) {
            console.advertencia("Ads-Configuration.Cooldown < 1. Usando valor mínimo de 10 segundos.");
            return 10;
        }
        return valor;
    }

    // ── Configuración de Anuncios ──────────────────────────────────────────────

    /**
     * Devuelve todos los nombres de anuncios definidos bajo {@code Ads-Configuration}.
     */
    @NotNull
    public List<String> getNombresAnuncios() {
        // Only top-level keys count as ad names. "Cooldown" shares this section and is removed. A
        // missing section logs an error and yields an empty list, and the result is unmodifiable
        // either way.
        final ConfigurationSection seccion = config.getConfigurationSection("Ads-Configuration");
        if (seccion == null) {
            console.error("Section Ads-Configuration not found in Settings.yml.");
            return List.of();
        }
        // Filtramos "Cooldown" para que no aparezca como un anuncio configurable.
        return seccion.getKeys(false).stream()
                .filter(k -> !k.equals("Cooldown"))
                .collect(Collectors.toUnmodifiableList());
    }

    @NotNull
    public List<String> getMundosAnuncio(final String nombreAnuncio) {
        // An absent key yields an empty list.
        return config.getStringList("Ads-Configuration." + nombreAnuncio + ".Worlds");
    }

    @NotNull
    public String getPermisoAnuncio(final String nombreAnuncio) {
        // A missing ad permission yields "" rather than null.
        return Optional.ofNullable(
                config.getString("Ads-Configuration." + nombreAnuncio + ".Permission")).orElse("");
    }

    // ── Contenido: Chat ───────────────────────────────────────────────────────

    public boolean isChatHabilitado(final String nombreAnuncio) {
        return config.getBoolean("Ads-Configuration." + nombreAnuncio + ".Chat.Enabled", false);
    }

    @NotNull
    public String getSonidoChat(final String nombreAnuncio) {
        return Optional.ofNullable(
                config.getString("Ads-Configuration." + nombreAnuncio + ".Chat.Sound"))
                .orElse("BLOCK_NOTE_BLOCK_PLING");
    }

    /**
     * Devuelve las líneas de chat sin procesar (formato MiniMessage).
     */
    @NotNull
    public List<String> getLineasChat(final String nombreAnuncio) {
        final List<String> lineas = config.getStringList(
                "Ads-Configuration." + nombreAnuncio + ".Chat.Lines");
        // The result is never empty: an absent or empty list becomes a single red placeholder
        // line.
        return lineas.isEmpty() ? List.of("<red>Sin contenido de chat configurado.</red>") : lineas;
    }

    // ── Contenido: BossBar ────────────────────────────────────────────────────

    public boolean isBossBarHabilitado(final String nombreAnuncio) {
        return config.getBoolean("Ads-Configuration." + nombreAnuncio + ".Boss-Bar.Enabled", false);
    }

    @NotNull
    public Component getMensajeBossBar(final String nombreAnuncio) {
        final String raw = Optional.ofNullable(
                config.getString("Ads-Configuration." + nombreAnuncio + ".Boss-Bar.Message"))
                .orElse("<red>Sin mensaje de BossBar.</red>");
        return MINI.deserialize(raw);
    }

    @NotNull
    public String getColorBossBar(final String nombreAnuncio) {
        return Optional.ofNullable(
                config.getString("Ads-Configuration." + nombreAnuncio + ".Boss-Bar.Color"))
                .orElse("PINK");
    }

    @NotNull
    public String getEstiloBossBar(final String nombreAnuncio) {
        return Optional.ofNullable(
                config.getString("Ads-Configuration." + nombreAnuncio + ".Boss-Bar.Style"))
                .orElse("SOLID");
    }

    public int getDuracionBossBar(final String nombreAnuncio) {
        // The duration is clamped to at least 1, so 0 or -3 become 1. A missing key gives 10.
        return Math.max(1, config.getInt(
                "Ads-Configuration." + nombreAnuncio + ".Boss-Bar.Duration-Seconds", 10));
    }

    // ── Contenido: ActionBar ──────────────────────────────────────────────────

    public boolean isActionBarHabilitado(final String nombreAnuncio) {
        return config.getBoolean("Ads-Configuration." + nombreAnuncio + ".Action-Bar.Enabled", false);
    }

    @NotNull
    public Component getMensajeActionBar(final String nombreAnuncio) {
        final String raw = Optional.ofNullable(
                config.getString("Ads-Configuration." + nombreAnuncio + ".Action-Bar.Message"))
                .orElse("<red>Sin mensaje de ActionBar.</red>");
        return MINI.deserialize(raw);
    }

    // ── Contenido: Título ─────────────────────────────────────────────────────

    public boolean isTituloHabilitado(final String nombreAnuncio) {
        return config.getBoolean("Ads-Configuration." + nombreAnuncio + ".Title.Enabled", false);
    }

    @NotNull
    public Component getTitulo(final String nombreAnuncio) {
        final String raw = Optional.ofNullable(
                config.getString("Ads-Configuration." + nombreAnuncio + ".Title.Title"))
                .orElse("<red>Sin título.</red>");
        return MINI.deserialize(raw);
    }

    @NotNull
    public Component getSubtitulo(final String nombreAnuncio) {
        final String raw = Optional.ofNullable(
                config.getString("Ads-Configuration." + nombreAnuncio + ".Title.Subtitle"))
                .orElse("");
        return MINI.deserialize(raw);
    }

    public int getTituloFadeIn(final String nombreAnuncio) {
        // Fade-in, stay and fade-out are passed through unclamped, with defaults of 10, 70 and 20.
        return config.getInt("Ads-Configuration." + nombreAnuncio + ".Title.Fade-In", 10);
    }

    public int getTituloStay(final String nombreAnuncio) {
        return config.getInt("Ads-Configuration." + nombreAnuncio + ".Title.Stay", 70);
    }

    public int getTituloFadeOut(final String nombreAnuncio) {
        return config.getInt("Ads-Configuration." + nombreAnuncio + ".Title.Fade-Out", 20);
    }

    // ── Configuración Bienvenida Ad ─────────────────────────────────────────

    public boolean isBienvenidaHabilitada() {
        // The welcome ad defaults to enabled when the key is absent, while each of its channels
        // defaults to disabled.
        return config.getBoolean("Welcome-Ad.Enabled", true);
    }

    public boolean isBienvenidaChatHabilitado() {
        return config.getBoolean("Welcome-Ad.Content.Chat.Enabled", false);
    }

    @NotNull
    public String getSonidoBienvenidaChat() {
        return Optional.ofNullable(
                config.getString("Welcome-Ad.Content.Chat.Sound"))
                .orElse("BLOCK_NOTE_BLOCK_PLING");
    }

    @NotNull
    public List<String> getLineasBienvenidaChat() {
        final List<String> lineas = config.getStringList(
                "Welcome-Ad.Content.Chat.Lines");
        // The result is never empty: an absent or empty list becomes one red placeholder line.
        return lineas.isEmpty() ? List.of("<red>Sin contenido de bienvenida.</red>") : lineas;
    }

    public boolean isBienvenidaBossBarHabilitado() {
        return config.getBoolean("Welcome-Ad.Content.Boss-Bar.Enabled", false);
    }

    @NotNull
    public Component getMensajeBienvenidaBossBar() {
        final String raw = Optional.ofNullable(
                config.getString("Welcome-Ad.Content.Boss-Bar.Message"))
                .orElse("<red>Sin mensaje.</red>");
        return MINI.deserialize(raw);
    }

    @NotNull
    public String getColorBienvenidaBossBar() {
        return Optional.ofNullable(
                config.getString("Welcome-Ad.Content.Boss-Bar.Color"))
                .orElse("PINK");
    }

    @NotNull
    public String getEstiloBienvenidaBossBar() {
        return Optional.ofNullable(
                config.getString("Welcome-Ad.Content.Boss-Bar.Style"))
                .orElse("SOLID");
    }

    public int getDuracionBienvenidaBossBar() {
        // Clamped the same way: at least 1, and 10 when the key is missing.
        return Math.max(1, config.getInt(
                "Welcome-Ad.Content.Boss-Bar.Duration-Seconds", 10));
    }

    public boolean isBienvenidaActionBarHabilitado() {
        return config.getBoolean("Welcome-Ad.Content.Action-Bar.Enabled", false);
    }

    @NotNull
    public Component getMensajeBienvenidaActionBar() {
        final String raw = Optional.ofNullable(
                config.getString("Welcome-Ad.Content.Action-Bar.Message"))
                .orElse("<red>Sin mensaje.</red>");
        return MINI.deserialize(raw);
    }

    public boolean isBienvenidaTituloHabilitado() {
        return config.getBoolean("Welcome-Ad.Content.Title.Enabled", false);
    }

    @NotNull
    public Component getTituloBienvenida() {
        final String raw = Optional.ofNullable(
                config.getString("Welcome-Ad.Content.Title.Title"))
                .orElse("<red>Sin título.</red>");
        return MINI.deserialize(raw);
    }

    @NotNull
    public Component getSubtituloBienvenida() {
        final String raw = Optional.ofNullable(
                config.getString("Welcome-Ad.Content.Title.Subtitle"))
                .orElse("");
        return MINI.deserialize(raw);
    }

    public int getBienvenidaTituloFadeIn() {
        return config.getInt("Welcome-Ad.Content.Title.Fade-In", 10);
    }

    public int getBienvenidaTituloStay() {
        return config.getInt("Welcome-Ad.Content.Title.Stay", 70);
    }

    public int getBienvenidaTituloFadeOut() {
        return config.getInt("Welcome-Ad.Content.Title.Fade-Out", 20);
    }

    // ── Utilidades ────────────────────────────────────────────────────────────

    @NotNull
    private String getString(final String ruta, final String defecto) {
        return Optional.ofNullable(config.getString(ruta)).orElse(defecto);
    }
}
