/*
 * Sends the shared console manager's info, warning and error output to the BungeeCord plugin's
 * java.util.logging logger as INFO, WARNING and SEVERE records.
 */
package com.zentelio.ads.bungee.internal;

import com.zentelio.ads.core.internal.AbstractConsoleManager;

import java.util.logging.Logger;

import net.md_5.bungee.api.plugin.Plugin;

import org.jetbrains.annotations.NotNull;

/**
 * Implementación de {@link AbstractConsoleManager} para BungeeCord.
 */
public final class ConsoleManager extends AbstractConsoleManager {

    /**
     * Taken once in the constructor, so every message goes through the plugin's own logger and
     * carries its name.
     */
    private final Logger logger;

    public ConsoleManager(@NotNull Plugin plugin) {
        this.logger = plugin.getLogger();
    }

    @Override protected void logInfo   (@NotNull String mensaje) { logger.info(mensaje); }
    @Override protected void logWarn   (@NotNull String mensaje) { logger.warning(mensaje); }
    @Override protected void logError  (@NotNull String mensaje) { logger.severe(mensaje); }

}
