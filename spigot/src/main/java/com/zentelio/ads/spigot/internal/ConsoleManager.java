/*
 * Sends the three log levels of AbstractConsoleManager to the Bukkit console, each prefixed with
 * the plugin name in brackets. ANSI colour sequences in the text are turned into legacy
 * section-sign codes first.
 */
package com.zentelio.ads.spigot.internal;

import com.zentelio.ads.core.internal.AbstractConsoleManager;

import org.bukkit.Bukkit;
import org.jetbrains.annotations.NotNull;

public final class ConsoleManager extends AbstractConsoleManager {

    private final String pluginName;

    /**
     * The name is stored as given and put in square brackets before every console message.
     */
    public ConsoleManager(@NotNull String pluginName) {
        this.pluginName = pluginName;
    }

    // Maps ANSI escape sequences to legacy section-sign colour codes and strips any that remain.
    private static String toLegacy(@NotNull String msg) {
        // Known sequences are swapped first, and the closing regex then removes any other SGR
        // sequence so no raw escape reaches the console. For example, "\033[92mOK\033[0m" becomes
        // "§aOK§r".
        return msg
                .replace("\033[0m",               "§r")
                .replace("\033[1m",               "§l")
                .replace("\033[92m",              "§a")
                .replace("\033[33m",              "§e")
                .replace("\033[31m",              "§c")
                .replace("\033[36m",              "§b")
                .replace("\033[97m",              "§f")
                .replace("\033[35m",              "§d")
                .replace("\033[38;2;255;215;0m",  "§6")
                .replace("\033[38;2;227;151;6m",  "§6")
                .replace("\033[38;2;207;213;229m", "§f")
                .replace("\033[38;2;27;217;106m", "§a")
                .replace("\033[38;2;47;68;118m",  "§9")
                .replaceAll("\033\\[[0-9;]*m", "");
    }

    private void send(@NotNull String mensaje) {
        Bukkit.getConsoleSender().sendMessage("[" + pluginName + "] " + toLegacy(mensaje));
    }

    /**
     * All three levels take the same path, so warnings and errors differ from info only by their
     * text.
     */
    @Override protected void logInfo   (@NotNull String mensaje) { send(mensaje); }
    @Override protected void logWarn   (@NotNull String mensaje) { send(mensaje); }
    @Override protected void logError  (@NotNull String mensaje) { send(mensaje); }
}
