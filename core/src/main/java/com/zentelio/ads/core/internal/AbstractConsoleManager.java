package com.zentelio.ads.core.internal;

import org.jetbrains.annotations.NotNull;

/**
 * Salida de consola compartida entre plataformas (Template Method).
 * <p>
 * Cada plataforma implementa solo {@link #logInfo}, {@link #logWarn} y {@link #logError};
 * aquí se decide el color ANSI de cada nivel y si los mensajes de debug se muestran.
 */
public abstract class AbstractConsoleManager {

    // ── Colores ANSI ──────────────────────────────────────────────

    private static final String RESET     = "\033[0m";
    private static final String NEGRITA   = "\033[1m";
    private static final String VERDE     = "\033[92m";
    private static final String AMARILLO  = "\033[33m";
    private static final String ROJO      = "\033[31m";
    private static final String CIAN      = "\033[36m";
    private static final String BLANCO    = "\033[97m";
    private static final String DORADO    = "\033[38;2;255;215;0m";
    private static final String NARANJA   = "\033[38;2;227;151;6m";
    private static final String GRIS      = "\033[38;2;207;213;229m";
    private static final String ESMERALDA = "\033[38;2;27;217;106m";

    private static final String LINEA = "\u2500".repeat(54);

    private volatile boolean debugHabilitado = false;

    // ── Sink de cada plataforma ───────────────────────────────────

    protected abstract void logInfo(@NotNull String mensaje);

    protected abstract void logWarn(@NotNull String mensaje);

    protected abstract void logError(@NotNull String mensaje);

    // ── Niveles ───────────────────────────────────────────────────

    public void setDebugHabilitado(boolean habilitado) {
        this.debugHabilitado = habilitado;
    }

    public void info(@NotNull String mensaje) {
        logInfo(BLANCO + mensaje + RESET);
    }

    public void exito(@NotNull String mensaje) {
        logInfo(VERDE + mensaje + RESET);
    }

    public void advertencia(@NotNull String mensaje) {
        logWarn(AMARILLO + mensaje + RESET);
    }

    public void error(@NotNull String mensaje) {
        logError(ROJO + mensaje + RESET);
    }

    /** Solo se imprime mientras el modo debug está activo. */
    public void debug(@NotNull String mensaje) {
        if (debugHabilitado) logInfo(CIAN + "[DEBUG] " + mensaje + RESET);
    }

    public void separador() {
        logInfo(GRIS + LINEA + RESET);
    }

    /**
     * Avisa de una versión publicada distinta de la instalada.
     *
     * @param remota versión publicada en SpigotMC
     * @param actual versión instalada
     */
    public void actualizaciones(@NotNull String remota, @NotNull String actual) {
        logWarn(NARANJA + LINEA + RESET);
        logWarn(DORADO + NEGRITA + "A new version of DS-Ads is available!" + RESET);
        logWarn(AMARILLO + "Current version: " + BLANCO + "v" + actual + RESET);
        logWarn(AMARILLO + "Latest version:  " + ESMERALDA + "v" + remota.trim() + RESET);
        logWarn(AMARILLO + "Download: " + CIAN + "https://www.spigotmc.org/resources/113438/" + RESET);
        logWarn(NARANJA + LINEA + RESET);
    }
}
