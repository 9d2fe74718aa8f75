/*
 * Entry point of the Velocity plugin. Velocity injects the proxy, logger and data folder. On proxy
 * start it builds the console wrapper, the configuration, the ad manager and the welcome ad, in
 * that order, since each one takes the ones before it. It then registers the "ads" command and the
 * login and disconnect listeners, and starts the ad timer only when ads are enabled. On shutdown
 * it stops the timer and removes every boss bar.
 */
package com.zentelio.ads.velocity;

import com.zentelio.ads.core.config.StartupBanner;
import com.zentelio.ads.velocity.ads.AdManager;
import com.zentelio.ads.velocity.ads.WelcomeAd;
import com.zentelio.ads.velocity.commands.AdsCommand;
import com.zentelio.ads.velocity.config.ConfigManager;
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

@Plugin(
        id          = "ds-ads",
        name        = "DS-Ads",
        version     = "9.0.1",
        description = "Create, manage, and send advanced announcements to your players for Bungee, Spigot & Velocity.",
        authors     = "ExampleAuthor",
        url         = "https://ads-plugin.example"
)
public final class Main {

    private final ProxyServer proxy;
    private final Logger      logger;
    private final Path        dataDirectory;

    /**
     * These three stay null until onProxyInitialize runs, and the shutdown handler has to allow
     * for that.
     */
    private ConsoleManager consola;
    private ConfigManager  config;
    private AdManager      adManager;

    @Inject
    public Main(ProxyServer proxy, Logger logger, @DataDirectory Path dataDir) {
        this.proxy         = proxy;
        this.logger        = logger;
        this.dataDirectory = dataDir;
    }

    @Subscribe
    public void onProxyInitialize(@NotNull ProxyInitializeEvent event) {
        this.consola = new ConsoleManager(logger);

        this.config = new ConfigManager(this, dataDirectory, consola);
        // Runs before any config value is read, so the debug flag and the ad settings below come
        // from the checked configuration.
        this.config.verificarVersion();

        // Debug output from the ad manager depends on this flag, so it is set before the manager
        // is built.
        consola.setDebugHabilitado(config.isDebugHabilitado());

        this.adManager = new AdManager(this, proxy, config, consola);
        WelcomeAd welcomeAd = new WelcomeAd(config, consola, adManager);

        // Players can type either "/ads" or "/dsads" for the same handler.
        CommandMeta commandMeta = proxy.getCommandManager()
                .metaBuilder("ads")
                .aliases("dsads")
                .build();
        proxy.getCommandManager().register(
                commandMeta,
                new AdsCommand(proxy, config, consola, adManager)
        );

        // The welcome ad goes through the login listener, and the ad manager's per-player state
        // goes to the disconnect listener.
        proxy.getEventManager().register(this, new PostLoginListener(welcomeAd));
        proxy.getEventManager().register(this, new DisconnectListener(adManager));

        // With ads disabled no timer is created. A later reload through the ad manager can still
        // start it.
        if (config.isHabilitado()) adManager.iniciarScheduler();

        new StartupBanner(consola, "Velocity 3.3.0+", "9.0.1").mostrar();
        new UpdateChecker(this, proxy, consola, "9.0.1").check();
    }

    @Subscribe
    public void onProxyShutdown(@NotNull ProxyShutdownEvent event) {
        // adManager is null if initialisation stopped before it was built.
        if (adManager != null) {
            // The repeating task is cancelled before the bars are cleared, so no new bar is shown
            // after the clear.
            adManager.detenerScheduler();
            adManager.ocultarTodosBossBars();
        }
        consola.advertencia("DS-Ads disabled.");
    }
}
