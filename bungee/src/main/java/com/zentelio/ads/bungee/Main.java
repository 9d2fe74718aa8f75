package com.zentelio.ads.bungee;

import com.zentelio.ads.bungee.ads.AdManager;
import com.zentelio.ads.bungee.ads.WelcomeAd;
import com.zentelio.ads.bungee.commands.AdsCommand;
import com.zentelio.ads.bungee.config.ConfigManager;
import com.zentelio.ads.bungee.config.UpdateChecker;
import com.zentelio.ads.bungee.internal.BossBarManager;
import com.zentelio.ads.bungee.internal.ConsoleManager;
import com.zentelio.ads.bungee.listeners.DisconnectListener;
import com.zentelio.ads.bungee.listeners.PostLoginListener;
import com.zentelio.ads.core.config.StartupBanner;
import com.zentelio.shaded.kyori.adventure.platform.bungeecord.BungeeAudiences;

import net.md_5.bungee.api.plugin.Plugin;

/**
 * DS-Ads — Plugin anunciador para proxies BungeeCord.
 *
 * <h2>Arquitectura</h2>
 * Los gestores internos (ConsoleManager, ConfigManager, AdManager, WelcomeAd)
 * NO se registran en BungeeCord. Main crea y cablea todo manualmente en
 * onEnable() pasando referencias según corresponda. Solo se registran los
 * listeners (PostLoginListener, DisconnectListener) y el comando (AdsCommand).
 *
 * <pre>
 * Main
 * ├─ BungeeAudiences   (motor de mensajes Adventure)
 * ├─ ConsoleManager    → logger del plugin
 * ├─ ConfigManager     → configuración del plugin y de los anuncios
 * ├─ AdManager         → scheduler + broadcast programado
 * │   └─ BossBarManager→ bossbars de los jugadores
 * └─ WelcomeAd         → secuencia de bienvenida
 *
 * Listeners registrados:
 *   PostLoginListener    (recibe WelcomeAd)
 *   DisconnectListener   (recibe AdManager)
 * Comandos registrados:
 *   AdsCommand
 * </pre>
 */
public final class Main extends Plugin {

    // ── Gestores internos ─────────────────────────────────────────────────────

    private ConsoleManager consoleManager;
    private BungeeAudiences adventure;
    private ConfigManager configManager;
    private AdManager adManager;
    private WelcomeAd welcomeAd;

    @Override
    public void onEnable() {
        // 1. ConsoleManager primero — el resto depende de él.
        consoleManager = new ConsoleManager(this);

        // 2. BungeeAudiences — motor Adventure para enviar mensajes.
        adventure = BungeeAudiences.create(this);

        // 3. ConfigManager — carga la configuración y verifica su versión.
        configManager = new ConfigManager(this, consoleManager);
        // Runs right after the config loads, before any setting below is read.
        configManager.verificarVersion();

        // 4. Aplicar el modo debug desde config.
        consoleManager.setDebugHabilitado(configManager.isDebugHabilitado());

        // 5. AdManager recibe ConfigManager, ConsoleManager y BungeeAudiences,
        //    junto con un BossBarManager nuevo.
        adManager = new AdManager(this, configManager, consoleManager, adventure,
                new BossBarManager(this, consoleManager));

        // 6. WelcomeAd recibe los mismos gestores para mostrar mensajes.
        welcomeAd = new WelcomeAd(configManager, consoleManager, adventure, adManager);

        // 7. Registrar comandos y listeners.
        registrarComandos();
        // Listeners receive welcomeAd and adManager, so they must be registered only after both
        // exist; registering earlier would hand them null.
        registrarEventos();

        // 8. Iniciar scheduler.
        if (configManager.isHabilitado()) {
            // When disabled here no task is created at all; a reload through AdManager.recargar()
            // can start it later.
            adManager.iniciarScheduler();
        }

        // 9. Banner de inicio y check de actualizaciones.
        new StartupBanner(consoleManager, "BungeeCord", getDescription().getVersion()).mostrar();
        // Banner and update check go last, after every manager, command and listener is in place.
        new UpdateChecker(this, consoleManager).check();
    }

    @Override
    public void onDisable() {
        // Detener tareas activas antes de cerrar recursos.
        if (adManager != null) {
            // Stop the scheduler before hiding bossbars, so no cycle can show a new bar after they
            // have been hidden.
            adManager.detenerScheduler();
            adManager.ocultarTodosBossBars();
        }

        // Cerrar el motor Adventure.
        if (adventure != null) {
            // Closed only after the scheduler is cancelled, so no pending send reaches a closed
            // audience provider.
            adventure.close();
        }

        // consoleManager is created first in onEnable, so it is set whenever the other managers
        // were.
        consoleManager.exito("DS-Ads (BungeeCord) disabled successfully.");
    }

    private void registrarComandos() {
        // AdsCommand takes adManager and adventure, so this must stay after steps 2 and 5.
        getProxy().getPluginManager().registerCommand(this,
                new AdsCommand(configManager, consoleManager, adManager, adventure));
    }

    private void registrarEventos() {
        getProxy().getPluginManager().registerListener(this,
                new PostLoginListener(configManager, welcomeAd));
        getProxy().getPluginManager().registerListener(this,
                new DisconnectListener(configManager, adManager));
    }
}
