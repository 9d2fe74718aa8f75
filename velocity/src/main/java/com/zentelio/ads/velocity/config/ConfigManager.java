/*
 * Loads Settings.yml with SnakeYAML into a nested map and answers typed dotted-path lookups on it,
 * falling back to a default when a key is missing or has the wrong type. When the file is absent,
 * the bundled default is copied in first. A file that cannot be parsed is renamed into Error/ with
 * a timestamp, and the default is then copied and read instead. verificarVersion, called
 * separately after a load, does the same into Outdated/ when Config-Version differs. Every getter
 * reads the shared config field, so a reload takes effect on the next call, and setHabilitado
 * writes the whole map back.
 */
package com.zentelio.ads.velocity.config;

import com.zentelio.ads.velocity.internal.ConsoleManager;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Gestiona la lectura y escritura del archivo {@code Settings.yml}.
 *
 * <p>Usa SnakeYAML directamente ({@link Yaml#load(java.io.InputStream)}).</p>
 *
 * <h3>Estructura del YAML</h3>
 * <pre>
 * Config-Version: "9.0.1"
 * Plugin-Configuration:
 *   Enabled: true
 *   Disable-Join-Leave-Messages: false
 *   Debug: false
 * Permissions:
 *   Reload: "..."
 *   Manage: "..."
 *   Send: "..."
 * Messages:
 *   Prefix: "..."
 *   ...
 * Ads-Configuration:
 *   Cooldown: 60
 *   Ad1:
 *     Servers: [...]
 *     Permission: "..."
 *     Chat: ...
 *     Boss-Bar: ...
 * </pre>
 */
public final class ConfigManager {

    /** Versión esperada de {@code Settings.yml}. */
    public static final String VERSION_CONFIG = "9.0.1";

    /**
     * One shared MiniMessage parser turns every message and ad string into an Adventure component.
     */
    private static final MiniMessage MINI = MiniMessage.miniMessage();

    private final Object plugin;
    private final Path dataDirectory;
    private final ConsoleManager console;
    /**
     * This holds the root of the parsed YAML. It stays null if the first load fails and the file
     * cannot be moved aside; getNestedValue then returns null, so every getter returns its
     * default.
     */
    private Map<String, Object> config;
    /**
     * It is recomputed on every load, and both the version check and the save act on this file.
     */
    private File archivoConfig;

    // ─── Constructor ──────────────────────────────────────────────────────────

    public ConfigManager(@NotNull final Object plugin,
                         @NotNull final Path dataDirectory,
                         @NotNull final ConsoleManager console) {
        this.plugin        = plugin;
        this.dataDirectory = dataDirectory;
        this.console       = console;
        // Loading inside the constructor means the getters have data as soon as the object exists.
        cargarConfig();
    }

    // ─── Carga ────────────────────────────────────────────────────────────────

    /**
     * Carga (o recarga) {@code Settings.yml}.
     *
     * <p>Si no existe, copia el recurso empaquetado desde el JAR.
     * Si el YAML es inválido, mueve el archivo a {@code Error/} y restaura el por defecto.</p>
     */
    public void cargarConfig() {
        // Error/ and Outdated/ are created up front because renameTo into a missing directory
        // fails, which would skip restoring the default.
        asegurarDirectorios();
        archivoConfig = dataDirectory.resolve("Settings.yml").toFile();

        // If the bundled resource is missing too, nothing is copied. Opening the file below then
        // throws FileNotFoundException, which reaches the error handler.
        if (!archivoConfig.exists()) copiarRecurso("Settings.yml");

        console.separador();
        console.exito("Loading configuration file...");

        try (FileInputStream stream = new FileInputStream(archivoConfig)) {
            config = new Yaml().load(stream);
            // An empty file parses to null; an empty map in its place makes every lookup return
            // its default.
            if (config == null) config = Map.of();
            console.exito("Configuration loaded successfully.");
            console.separador();
        } catch (IOException | YAMLException | ClassCastException e) {
            // A ClassCastException means valid YAML whose top level is not a mapping.
            manejarErrorConfig(e);
        }
    }

    private void manejarErrorConfig(@NotNull final Exception excepcion) {
        console.error("\u2500\u2500\u2500 Error reading Settings.yml \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        console.error("Cause: " + excepcion.getMessage());
        console.error("The corrupted file was saved to the Error/ folder.");
        console.error("Default configuration has been restored.");
        console.error("\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        console.separador();

        final File dirError = dataDirectory.resolve("Error").toFile();
        // The yyyyMMdd-HHmmss pattern gives each backup a name that is unique to the second.
        final String marca  = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
        final File   destino = new File(dirError, "Settings-" + marca + ".yml");
        // If the rename fails, including when the file never existed, no default is copied and
        // config keeps its previous value: the old map on a reload, or null on the first load.
        if (archivoConfig.renameTo(destino)) {
            // The copy can succeed here because the rename has just removed Settings.yml, and
            // copiarRecurso never overwrites an existing file.
            copiarRecurso("Settings.yml");
            try (FileInputStream stream = new FileInputStream(archivoConfig)) {
                config = new Yaml().load(stream);
                // An empty default file also becomes an empty map rather than null.
                if (config == null) config = Map.of();
            } catch (IOException e) {
                console.error("Could not load default configuration: " + e.getMessage());
            }
        }
    }

    /**
     * Creates the data directory and both backup folders; mkdirs does nothing when they already
     * exist.
     */
    private void asegurarDirectorios() {
        dataDirectory.toFile().mkdirs();
        dataDirectory.resolve("Outdated").toFile().mkdirs();
        dataDirectory.resolve("Error").toFile().mkdirs();
    }

    private void copiarRecurso(@NotNull final String nombre) {
        // The resource is looked up on this class's loader under the same name as the target file.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(nombre)) {
            // Files.copy without options throws FileAlreadyExistsException when the target exists,
            // so each caller reaches this only when Settings.yml is absent. A missing resource
            // copies nothing and logs nothing.
            if (in != null) Files.copy(in, dataDirectory.resolve(nombre));
        } catch (IOException e) {
            console.error("Could not copy resource '" + nombre + "': " + e.getMessage());
        }
    }

    // ─── Versión ─────────────────────────────────────────────────────────────

    /**
     * Verifica que la versión del YAML coincida con {@link #VERSION_CONFIG}.
     * Si hay discrepancia, mueve el archivo a {@code Outdated/} y restaura el por defecto.
     */
    public void verificarVersion() {
        // A missing or non-string Config-Version reads as empty and so counts as outdated, as does
        // any text other than exactly 9.0.1, for example 9.0.0.
        final String versionActual = getString("Config-Version", "");
        if (!VERSION_CONFIG.equals(versionActual)) {
            console.error("\u2500\u2500\u2500 Outdated configuration \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
            console.error("Detected version:  " + versionActual);
            console.error("Expected version:  " + VERSION_CONFIG);
            console.error("Old file saved to Outdated/.");
            console.error("Default configuration has been restored.");
            console.error("\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
            console.separador();

            final File dirOld   = dataDirectory.resolve("Outdated").toFile();
            final String marca  = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
            final File   destino = new File(dirOld, "Settings-" + marca + ".yml");
            // Recovery matches the broken-file case: a successful rename leads to the default
            // being copied in and reread, and a failed rename keeps the outdated map in use.
            if (archivoConfig.renameTo(destino)) {
                copiarRecurso("Settings.yml");
                try (FileInputStream stream = new FileInputStream(archivoConfig)) {
                    config = new Yaml().load(stream);
                    if (config == null) config = Map.of();
                } catch (IOException e) {
                    console.error("Could not load default configuration: " + e.getMessage());
                }
            }
        }
    }

    // ─── Mutación ─────────────────────────────────────────────────────────────

    /**
     * Actualiza el estado habilitado/deshabilitado y persiste el cambio en el YAML.
     *
     * @param habilitado nuevo estado del plugin
     */
    @SuppressWarnings("unchecked")
    public void setHabilitado(final boolean habilitado) {
        // When Plugin-Configuration is missing nothing is set, but the file is still rewritten.
        // With no configuration loaded (a broken file that could not be moved aside) the file on
        // disk is left as it is.
        if (config == null) return;
        // Only an existing map section receives the key. The whole map is then dumped, so comments
        // and layout in the original file are lost, because loading kept only the data.
        final Object seccion = config.get("Plugin-Configuration");
        if (seccion instanceof Map) {
            ((Map<String, Object>) seccion).put("Enabled", habilitado);
        }
        guardarConfig();
    }

    private void guardarConfig() {
        try (FileWriter writer = new FileWriter(archivoConfig, StandardCharsets.UTF_8)) {
            // The full tree is serialized over the file in UTF-8. A write failure is only logged,
            // and the in-memory change stays.
            new Yaml().dump(config, writer);
        } catch (IOException e) {
            console.error("Error saving configuration: " + e.getMessage());
        }
    }

    // ─── Plugin-Configuration ─────────────────────────────────────────────────

    public boolean isHabilitado() {
        // This defaults to true when the key is absent or is not a YAML boolean, so a quoted
        // "false" string leaves the plugin enabled.
        return getBoolean("Plugin-Configuration.Enabled", true);
    }

    public boolean isSuprimirMensajesUnionSalida() {
        return getBoolean("Plugin-Configuration.Disable-Join-Leave-Messages", false);
    }

    public boolean isDebugHabilitado() {
        return getBoolean("Plugin-Configuration.Debug", false);
    }

    // ─── Permisos ─────────────────────────────────────────────────────────────

    @NotNull
    public String getPermiso(@NotNull final String clave) {
        // A missing permission node yields an empty string, which callers pass to hasPermission
        // unchanged.
        return getString("Permissions." + clave, "");
    }

    // ─── Mensajes ─────────────────────────────────────────────────────────────

    /** Retorna un mensaje del grupo {@code Messages} con el prefijo incluido. */
    @NotNull
    public Component getMensajePrefijado(@NotNull final String clave) {
        // Prefix and message are joined before parsing, so a tag left open in the prefix also
        // styles the message. A missing key yields red text naming it, for example Clave no
        // encontrada: Reloaded.
        final String prefijo = getString("Messages.Prefix", "");
        final String mensaje = getString(
                "Messages." + clave,
                "<red>Clave no encontrada: " + clave + "</red>"
        );
        return MINI.deserialize(prefijo + mensaje);
    }

    /** Convierte un fragmento MiniMessage (sin prefijo) a Component. */
    @NotNull
    public Component deserializar(@NotNull final String raw) {
        // Parses without the prefix, for text a caller has assembled itself.
        return MINI.deserialize(raw);
    }

    /** Retorna el valor crudo (sin prefijo) de {@code Messages.<clave>}. */
    @NotNull
    public String getMensajeCrudo(@NotNull final String clave) {
        // Returns the unparsed text, empty when missing, so a caller can substitute placeholders
        // before deserializing.
        return getString("Messages." + clave, "");
    }

    // ─── Ads ──────────────────────────────────────────────────────────────────

    /**
     * Retorna el cooldown en segundos entre ciclos de anuncios.
     * Si el valor es inferior a 1, emite una advertencia y usa 10 segundos.
     */
    public int getCooldown() {
        // A missing or non-numeric value gives 60. Decimals are truncated, so 0.5 becomes 0 and,
        // like any value below 1, is replaced by 10, with the warning logged on every call.
        final int valor = getInt("Ads-Configuration.Cooldown", 60);
        if (valor < 1) {
            console.advertencia("Ads-Configuration.Cooldown < 1. Using 10 seconds.");
            return 10;
        }
        return valor;
    }

    /** Lista los nombres de todos los anuncios definidos (excluye {@code Cooldown}). */
    @SuppressWarnings("unchecked")
    @NotNull
    public List<String> getNombresAnuncios() {
        final Object seccion = getNestedValue("Ads-Configuration");
        if (!(seccion instanceof Map)) {
            console.error("Section Ads-Configuration not found in Settings.yml.");
            return List.of();
        }
        // Every key except Cooldown is treated as an ad name, in the loaded map's order.
        // AdsCommand calls this on each send and each tab completion, so a missing section logs
        // its error every time.
        return ((Map<String, Object>) seccion).keySet().stream()
                .filter(clave -> !clave.equals("Cooldown"))
                .collect(Collectors.toUnmodifiableList());
    }

    @NotNull
    public List<String> getServidoresAnuncio(@NotNull final String nombreAnuncio) {
        // Ad names are spliced into a dotted path, so a name containing a dot is split by
        // getNestedValue and never found. A missing or non-list Servers entry gives an empty list.
        return getStringList("Ads-Configuration." + nombreAnuncio + ".Servers");
    }

    @NotNull
    public String getPermisoAnuncio(@NotNull final String nombreAnuncio) {
        return getString("Ads-Configuration." + nombreAnuncio + ".Permission", "");
    }

    // ─── Anuncios: Chat ──────────────────────────────────────────────────────

    public boolean isChatHabilitado(@NotNull final String nombreAnuncio) {
        return getBoolean("Ads-Configuration." + nombreAnuncio + ".Chat.Enabled", false);
    }

    @NotNull
    public List<String> getLineasChat(@NotNull final String nombreAnuncio) {
        final List<String> lineas =
                getStringList("Ads-Configuration." + nombreAnuncio + ".Chat.Lines");
        // The result is never empty: with no usable lines, a single red placeholder line is
        // returned.
        return lineas.isEmpty() ? List.of("<red>Sin contenido de chat.</red>") : lineas;
    }

    // ─── Anuncios: BossBar ───────────────────────────────────────────────────

    public boolean isBossBarHabilitado(@NotNull final String nombreAnuncio) {
        return getBoolean("Ads-Configuration." + nombreAnuncio + ".Boss-Bar.Enabled", false);
    }

    @NotNull
    public Component getMensajeBossBar(@NotNull final String nombreAnuncio) {
        return MINI.deserialize(
                getString("Ads-Configuration." + nombreAnuncio + ".Boss-Bar.Message",
                        "<red>Sin mensaje.</red>")
        );
    }

    @NotNull
    public String getColorBossBar(@NotNull final String nombreAnuncio) {
        // Colour and style come back as raw text for the caller to interpret, defaulting to PINK
        // and SOLID.
        return getString("Ads-Configuration." + nombreAnuncio + ".Boss-Bar.Color", "PINK");
    }

    @NotNull
    public String getEstiloBossBar(@NotNull final String nombreAnuncio) {
        return getString("Ads-Configuration." + nombreAnuncio + ".Boss-Bar.Style", "SOLID");
    }

    public int getDuracionBossBar(@NotNull final String nombreAnuncio) {
        // The duration is clamped to at least 1, so 0 or -5 become 1; a missing value gives 10.
        return Math.max(1, getInt(
                "Ads-Configuration." + nombreAnuncio + ".Boss-Bar.Duration-Seconds", 10));
    }

    // ─── Anuncios: ActionBar ─────────────────────────────────────────────────

    public boolean isActionBarHabilitado(@NotNull final String nombreAnuncio) {
        return getBoolean("Ads-Configuration." + nombreAnuncio + ".Action-Bar.Enabled", false);
    }

    @NotNull
    public Component getMensajeActionBar(@NotNull final String nombreAnuncio) {
        return MINI.deserialize(
                getString("Ads-Configuration." + nombreAnuncio + ".Action-Bar.Message",
                        "<red>Sin mensaje.</red>")
        );
    }

    // ─── Anuncios: Title ─────────────────────────────────────────────────────

    public boolean isTituloHabilitado(@NotNull final String nombreAnuncio) {
        return getBoolean("Ads-Configuration." + nombreAnuncio + ".Title.Enabled", false);
    }

    @NotNull
    public Component getTitulo(@NotNull final String nombreAnuncio) {
        return MINI.deserialize(
                getString("Ads-Configuration." + nombreAnuncio + ".Title.Title",
                        "<red>Sin título.</red>")
        );
    }

    @NotNull
    public Component getSubtitulo(@NotNull final String nombreAnuncio) {
        // A missing subtitle parses from an empty string into an empty component.
        return MINI.deserialize(
                getString("Ads-Configuration." + nombreAnuncio + ".Title.Subtitle", "")
        );
    }

    public int getTituloFadeIn(@NotNull final String n) {
        // The three title timings pass through unclamped, defaulting to 10, 70 and 20.
        return getInt("Ads-Configuration." + n + ".Title.Fade-In", 10);
    }

    public int getTituloStay(@NotNull final String n) {
        return getInt("Ads-Configuration." + n + ".Title.Stay", 70);
    }

    public int getTituloFadeOut(@NotNull final String n) {
        return getInt("Ads-Configuration." + n + ".Title.Fade-Out", 20);
    }

    // ─── WelcomeAd ────────────────────────────────────────────────────────────

    public boolean isBienvenidaHabilitada() {
        // The welcome ad as a whole defaults to enabled, while each of its display types defaults
        // to off.
        return getBoolean("Welcome-Ad.Enabled", true);
    }

    // Welcome — Chat

    public boolean isBienvenidaChatHabilitado() {
        return getBoolean("Welcome-Ad.Content.Chat.Enabled", false);
    }

    @NotNull
    public List<String> getLineasBienvenidaChat() {
        final List<String> lineas = getStringList("Welcome-Ad.Content.Chat.Lines");
        // The same placeholder rule as for ad chat lines applies, so this list is never empty
        // either.
        return lineas.isEmpty() ? List.of("<red>Sin contenido de bienvenida.</red>") : lineas;
    }

    // Welcome — BossBar

    public boolean isBienvenidaBossBarHabilitado() {
        return getBoolean("Welcome-Ad.Content.Boss-Bar.Enabled", false);
    }

    @NotNull
    public Component getMensajeBienvenidaBossBar() {
        return MINI.deserialize(
                getString("Welcome-Ad.Content.Boss-Bar.Message", "<red>Sin mensaje.</red>")
        );
    }

    @NotNull
    public String getColorBienvenidaBossBar() {
        return getString("Welcome-Ad.Content.Boss-Bar.Color", "PINK");
    }

    @NotNull
    public String getEstiloBienvenidaBossBar() {
        return getString("Welcome-Ad.Content.Boss-Bar.Style", "SOLID");
    }

    public int getDuracionBienvenidaBossBar() {
        // Clamped like the ad boss bar duration: at least 1, with a default of 10.
        return Math.max(1, getInt("Welcome-Ad.Content.Boss-Bar.Duration-Seconds", 10));
    }

    // Welcome — ActionBar

    public boolean isBienvenidaActionBarHabilitado() {
        return getBoolean("Welcome-Ad.Content.Action-Bar.Enabled", false);
    }

    @NotNull
    public Component getMensajeBienvenidaActionBar() {
        return MINI.deserialize(
                getString("Welcome-Ad.Content.Action-Bar.Message", "<red>Sin mensaje.</red>")
        );
    }

    // Welcome — Title

    public boolean isBienvenidaTituloHabilitado() {
        return getBoolean("Welcome-Ad.Content.Title.Enabled", false);
    }

    @NotNull
    public Component getTituloBienvenida() {
        return MINI.deserialize(
                getString("Welcome-Ad.Content.Title.Title", "<red>Sin título.</red>")
        );
    }

    @NotNull
    public Component getSubtituloBienvenida() {
        return MINI.deserialize(
                getString("Welcome-Ad.Content.Title.Subtitle", "")
        );
    }

    public int getBienvenidaTituloFadeIn() {
        // Welcome title timings mirror the ad ones, with the same defaults and no clamping.
        return getInt("Welcome-Ad.Content.Title.Fade-In", 10);
    }

    public int getBienvenidaTituloStay() {
        return getInt("Welcome-Ad.Content.Title.Stay", 70);
    }

    public int getBienvenidaTituloFadeOut() {
        return getInt("Welcome-Ad.Content.Title.Fade-Out", 20);
    }

    // ─── Helpers privados ─────────────────────────────────────────────────────

    /**
     * Navega un YAML anidado usando notación de puntos.
     * Por ejemplo, {@code getNestedValue("Plugin.Sub")} recorre la estructura del YAML.
     */
    @SuppressWarnings("unchecked")
    private Object getNestedValue(@NotNull final String ruta) {
        // The path is split on literal dots, so Plugin-Configuration.Enabled walks two levels. A
        // missing level, a non-map value partway along, or a null root all return null.
        final String[] partes = ruta.split("\\.");
        Object actual = config;
        for (final String parte : partes) {
            if (!(actual instanceof Map)) return null;
            actual = ((Map<String, Object>) actual).get(parte);
        }
        return actual;
    }

    @NotNull
    private String getString(@NotNull final String ruta, @NotNull final String defecto) {
        final Object valor = getNestedValue(ruta);
        // Only real strings are accepted; a number or boolean at the path, such as Permission: 5,
        // gives the default.
        return valor instanceof String ? (String) valor : defecto;
    }

    private int getInt(@NotNull final String ruta, final int defecto) {
        final Object valor = getNestedValue(ruta);
        // Any Number is narrowed with intValue, so 2.9 becomes 2; quoted text such as "60" gives
        // the default.
        return valor instanceof Number ? ((Number) valor).intValue() : defecto;
    }

    private boolean getBoolean(@NotNull final String ruta, final boolean defecto) {
        final Object valor = getNestedValue(ruta);
        // Only YAML booleans count, and any other type falls back to the default.
        return valor instanceof Boolean ? (Boolean) valor : defecto;
    }

    @NotNull
    private List<String> getStringList(@NotNull final String ruta) {
        final Object valor = getNestedValue(ruta);
        if (valor instanceof List) {
            // Non-string elements are dropped, so [a, 5, b] becomes [a, b]. When the value is not
            // a list, a new empty list is returned.
            return ((List<?>) valor).stream()
                    .filter(elemento -> elemento instanceof String)
                    .map(String.class::cast)
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }
}
