package com.zentelio.ads.velocity;

import com.zentelio.ads.velocity.ads.AdManager;
import com.zentelio.ads.velocity.ads.WelcomeAd;
import com.zentelio.ads.velocity.commands.AdsCommand;
import com.zentelio.ads.velocity.config.ConfigManager;
import com.zentelio.ads.velocity.config.StartupBanner;
import com.zentelio.ads.velocity.config.UpdateChecker;
import com.zentelio.ads.velocity.internal.ConsoleManager;
import com.zentelio.ads.velocity.listeners.DisconnectListener;
import com.zentelio.ads.velocity.listeners.PostLoginListener;
import com.google.inject.Inject;
import com.velocitypowered.api.command.CommandMeta;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ProxyServer;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

/**
 * Punto de entrada principal del plugin DS-Ads para Velocity.
 *
 * <p>Orquesta la inicialización, registro y ciclo de vida de todos los componentes
 * del plugin en el evento {@link ProxyInitializeEvent} y su terminación en
 * {@link ProxyShutdownEvent}. Las dependencias se reciben por inyección de Guice.
 *
 * <p>Flujo de eventos:
 * <ul>
 *   <li>{@link #onProxyInitialize(ProxyInitializeEvent)} — carga configs, registra
 *       listeners y comandos, inicia el ciclo de anuncios.</li>
 *   <li>{@code onProxyShutdown()} — detiene el scheduler y limpia recursos.</li>
 * </ul>
 */
@Plugin(
    id          = "ds-ads",
    name        = "DS-Ads",
    version     = "9.0",
    description = "Create, manage, and send advanced announcements to your players for Bungee, Spigot & Velocity.",
    authors     = "ExampleAuthor",
    url         = "https://ads-plugin.example"
)
public final class Main {

    // ── Campos de estado ──────────────────────────────────────────────────────────

    /** Referencia al proxy de Velocity para registrar comandos, listeners y tareas. */
    private final ProxyServer proxy;

    /** Logger de Velocity inyectado. Usado únicamente por {@link ConsoleManager}. */
    private final Logger logger;

    /** Directorio de datos del plugin. */
    private final Path dataDirectory;

    /**
     * Gestor de consola: punto de entrada único para la salida de logs.
     * Inicializado en {@link #onProxyInitialize}.
     */
    private ConsoleManager console;

    /**
     * Gestor de configuración: accede a la configuración de anuncios y sus keys.
     * Inicializado justo después de la consola.
     */
    private ConfigManager config;

    /**
     * Gestor central de anuncios: controla el scheduler y el broadcasting.
     * Inicializado en {@link #onProxyInitialize}.
     */
    private AdManager adManager;

    /**
     * Constructor con inyección de dependencias de Velocity/Guice.
     *
     * @param proxy      proxy de Velocity, proporcionado por Guice.
     * @param logger     logger del proxy, proporcionado por Guice.
     * @param dataFolder directorio de datos del plugin, proporcionado por Velocity.
     */
    @Inject
    public Main(ProxyServer proxy, Logger logger, @DataDirectory Path dataFolder) {
        this.proxy         = proxy;
        this.logger        = logger;
        this.dataDirectory = dataFolder;
    }

    /**
     * Inicializa todos los subsistemas del plugin en el evento de arranque del proxy.
     *
     * <p>Orden de inicialización:
     * <ol>
     *   <li>{@link ConsoleManager} — antes que cualquier log.</li>
     *   <li>{@link ConfigManager} — antes del scheduler y los comandos.</li>
     *   <li>{@link AdManager} — requiere config listo.</li>
     *   <li>Listeners y comando — registrados tras los managers.</li>
     *   <li>Scheduler — solo si el plugin está habilitado en config.</li>
     *   <li>Banner + UpdateChecker — al final.</li>
     * </ol>
     *
     * @param event evento de inicialización del proxy de Velocity.
     */
    @Subscribe
    public void onProxyInitialize(@NotNull ProxyInitializeEvent event) {
        // 1. Console — primero, antes de cualquier log del sistema.
        console = new ConsoleManager(logger);

        // 2. Config — antes del scheduler y los comandos.
        config = new ConfigManager(this, dataDirectory, console);
        // Runs right after the ConfigManager is built and before any setting is read from it.
        config.verificarVersion();

        // The console gets the debug flag only here and in /ads reload, so a changed flag applies
        // only on those two paths.
        console.setDebugHabilitado(config.isDebugHabilitado());

        // 3. Manager — antes de las instancias que lo necesitan.
        adManager = new AdManager(this, proxy, config, console);

        // 4. Mensaje de bienvenida — instancia compartida.
        WelcomeAd welcomeAd = new WelcomeAd(config, console, adManager);

        // 5. Comando con alias /dsads mediante CommandMeta de Velocity.
        CommandMeta meta = proxy.getCommandManager()
                .metaBuilder("ads")
                .aliases("dsads")
                .build();

        // The command, both listeners and the scheduler share this one AdManager, so /ads enable,
        // disable and reload act on the task started below.
        proxy.getCommandManager().register(meta, new AdsCommand(proxy, config, console, adManager));

        // 6. Listeners de eventos de sesión.
        proxy.getEventManager().register(this, new PostLoginListener(welcomeAd));
        // Welcome and ad boss bars go through the same AdManager, so they share one slot per
        // player, and a new bar replaces the old one.
        proxy.getEventManager().register(this, new DisconnectListener(adManager));

        // 7. Scheduler de anuncios (solo si está habilitado en config).
        if (config.isHabilitado()) {
            // iniciarScheduler does not check this flag itself. Each tick also re-reads it, so a
            // task started later by /ads reload stays silent while the flag is off.
            adManager.iniciarScheduler();
        }

        // 8. Banner de inicio con información del plugin.
        new StartupBanner(console).mostrar();

        // 9. Verificación de actualizaciones.
        new UpdateChecker(this, proxy, console, "9.0").check();
    }

    /**
     * Limpia todos los recursos del plugin al terminar el proxy.
     * Detiene el scheduler y oculta todos los boss bars activos.
     *
     * @param event evento de terminación del proxy de Velocity.
     */
    @Subscribe
    public void onProxyShutdown(@NotNull ProxyShutdownEvent event) {
        // Guard por si la inicialización falló a mitad (adManager sería null).
        if (adManager != null) {
            // The task is stopped before bars are hidden, so no broadcast can add a bar after the
            // map has been cleared.
            adManager.detenerScheduler();
            adManager.ocultarTodosBossBars();
        }
        console.advertencia("DS-Ads disabled.");
    }
}
