/*
 * Plugin entry point that wires the shared components in a fixed order. onEnable builds the
 * console manager, the Adventure audiences and the config, then AdManager and WelcomeAd, which
 * receive those same instances. It then registers the command and listeners, starts the ad
 * scheduler when enabled, and shows the banner and update check. onDisable stops the repeating ad
 * task, hides every tracked boss bar and closes the audiences.
 */
package com.zentelio.ads.spigot;

import com.zentelio.ads.spigot.ads.AdManager;
import com.zentelio.ads.spigot.ads.WelcomeAd;
import com.zentelio.ads.spigot.commands.AdsCommand;
import com.zentelio.ads.spigot.config.ConfigManager;
import com.zentelio.ads.spigot.config.StartupBanner;
import com.zentelio.ads.spigot.config.UpdateChecker;
import com.zentelio.ads.spigot.internal.ConsoleManager;
import com.zentelio.ads.spigot.listeners.JoinListener;
import com.zentelio.ads.spigot.listeners.QuitListener;
import com.zentelio.shaded.kyori.adventure.platform.bukkit.BukkitAudiences;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class Main extends JavaPlugin {

    private ConsoleManager consoleManager;
    private ConfigManager configManager;
    private AdManager adManager;
    private WelcomeAd welcomeAd;
    private BukkitAudiences audiences;

    @Override
    public void onEnable() {
        // ConsoleManager primero (necesario por los demás)
        this.consoleManager = new ConsoleManager(this);

        // BukkitAudiences
        this.audiences = BukkitAudiences.create(this);

        // Config
        this.configManager = new ConfigManager(this, consoleManager);
        configManager.verificarVersion();
        // The debug flag is copied into the console manager here, once the config has been loaded.
        consoleManager.setDebugHabilitado(configManager.isDebugHabilitado());

        // Managers
        this.adManager = new AdManager(this, configManager, consoleManager, audiences);
        // WelcomeAd takes the AdManager instance, so AdManager must exist first.
        this.welcomeAd = new WelcomeAd(this, configManager, consoleManager, adManager, audiences);

        // Comando y listeners
        registrarComandos();
        // Listeners are registered only after WelcomeAd and AdManager exist, because each listener
        // is handed one of them.
        registrarEventos();

        // Scheduler
        if (configManager.isHabilitado()) {
            // The ad task is started only when the enabled flag is set at startup.
            adManager.iniciarScheduler();
        }

        // Banner
        new StartupBanner(consoleManager, configManager).mostrar();

        // UpdateChecker
        new UpdateChecker(this, consoleManager).check();
    }

    @Override
    public void onDisable() {
        // The null checks cover an onEnable that failed before these fields were assigned. Bars
        // are hidden before the audiences are closed, because hiding goes through the audiences.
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
        // One AdsCommand instance serves as both the executor and the tab completer.
        AdsCommand adsCommand = new AdsCommand(configManager, consoleManager, adManager, audiences);
        PluginCommand comando = getCommand("ads");
        // Bukkit returns null when the command is not declared in the plugin descriptor. In that
        // case only an error is logged, and the command stays unregistered.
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
