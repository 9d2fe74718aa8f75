/*
 * Wires the Spigot/Paper plugin together on enable. It builds the console, Adventure audiences,
 * configuration and ad managers in dependency order, then hands them to the ads command and the
 * join and quit listeners. It starts the repeating ad task only when ads are enabled, and finally
 * prints the banner and starts an update check. On disable it stops the task, hides every tracked
 * boss bar and closes the audiences.
 */
package com.zentelio.ads.spigot;

import com.zentelio.ads.core.config.StartupBanner;
import com.zentelio.ads.spigot.ads.AdManager;
import com.zentelio.ads.spigot.ads.WelcomeAd;
import com.zentelio.ads.spigot.commands.AdsCommand;
import com.zentelio.ads.spigot.config.ConfigManager;
import com.zentelio.ads.spigot.config.UpdateChecker;
import com.zentelio.ads.spigot.internal.ConsoleManager;
import com.zentelio.ads.spigot.listeners.JoinListener;
import com.zentelio.ads.spigot.listeners.QuitListener;
import com.zentelio.shaded.kyori.adventure.platform.bukkit.BukkitAudiences;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Clase principal de DS-Ads para Spigot/Paper.
 * Es la raíz del grafo de inyección de dependencias.
 */
public final class Main extends JavaPlugin {

    private ConsoleManager consoleManager;
    private ConfigManager configManager;
    private AdManager adManager;
    private WelcomeAd welcomeAd;
    private BukkitAudiences audiences;

    @Override
    public void onEnable() {
        consoleManager = new ConsoleManager(getDescription().getName());
        // Audiences are created before any manager, because AdManager, WelcomeAd and the command
        // send all player output through them.
        audiences      = BukkitAudiences.create(this);
        configManager  = new ConfigManager(this, consoleManager);
        configManager.verificarVersion();
        // The debug flag is copied only after the config has loaded, so debug output from the
        // later steps follows the configured setting.
        consoleManager.setDebugHabilitado(configManager.isDebugHabilitado());
        adManager      = new AdManager(this, configManager, consoleManager, audiences);
        // WelcomeAd is built after AdManager because it receives it in its constructor.
        welcomeAd      = new WelcomeAd(this, configManager, consoleManager, adManager, audiences);

        // Commands and listeners are registered only after every manager exists, since they are
        // given those instances.
        registrarComandos();
        registrarEventos();

        // When ads are disabled no task is scheduled at all. enviarAnuncioAleatorio also checks
        // the flag on each run.
        if (configManager.isHabilitado())
            adManager.iniciarScheduler();

        new StartupBanner(consoleManager, "Spigot / Paper 1.18.2+", "9.0.1").mostrar();
        new UpdateChecker(this, consoleManager).check();
    }

    @Override
    public void onDisable() {
        // The null checks cover an onEnable that stopped before these fields were assigned.
        if (adManager != null) {
            adManager.detenerScheduler();
            adManager.ocultarTodosBossBars();
        }
        if (audiences != null) {
            audiences.close();
        }
        consoleManager.exito("DS-Ads disabled successfully.");
    }

    private void registrarComandos() {
        AdsCommand adsCommand = new AdsCommand(configManager, consoleManager, adManager, audiences);
        PluginCommand comando = getCommand("ads");
        // getCommand returns null when plugin.yml does not declare the command. In that case an
        // error is logged and enable carries on.
        if (comando != null) {
            comando.setExecutor(adsCommand);
            comando.setTabCompleter(adsCommand);
        } else {
            consoleManager.error("Command 'ads' not found in plugin.yml.");
        }
    }

    private void registrarEventos() {
        getServer().getPluginManager().registerEvents(
                new JoinListener(configManager, welcomeAd), this);
        getServer().getPluginManager().registerEvents(
                new QuitListener(configManager, adManager), this);
    }
}
