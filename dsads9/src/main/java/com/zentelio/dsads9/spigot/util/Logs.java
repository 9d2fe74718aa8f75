/*
 * Writes the plugin's messages. info, success and debug go to the console with the prefix and a
 * colour code, falling back to the plain logger, while warn and error go straight to the logger.
 */
package com.zentelio.dsads9.spigot.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;

/** Console and log messages of the plugin. */
public final class Logs {

    private final java.util.logging.Logger logger;
    private final String prefix;
    /**
     * Volatile, so a change made through setDebug is seen by whichever thread logs next.
     */
    private volatile boolean debug;

    public Logs(java.util.logging.Logger logger, String pluginName) {
        this.logger = logger;
        this.prefix = "§6[" + pluginName + "] ";
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** A plain message, coloured on the console. */
    public void info(String message) {
        console("§f" + message);
    }

    public void success(String message) {
        console("§a" + message);
    }

    public void warn(String message) {
        logger.warning(message);
    }

    public void error(String message) {
        logger.severe(message);
    }

    public void error(String message, Throwable problem) {
        logger.log(Level.SEVERE, message, problem);
    }

    public void debug(String message) {
        if (debug) {
            console("§8[DEBUG] §7" + message);
        }
    }

    // Coloured on the console where available, otherwise plain through the logger.
    private void console(String message) {
        try {
            Bukkit.getConsoleSender().sendMessage(prefix + message);
        } catch (RuntimeException e) {
            // Strips the section-sign formatting codes before logging. The prefix is not added
            // here, so the logger receives only the bare message.
            logger.info(message.replaceAll("§[0-9a-fk-or]", ""));
        }
    }
}
