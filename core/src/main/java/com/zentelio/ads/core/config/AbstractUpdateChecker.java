/*
 * Checks for a newer release by asking a public update endpoint for the latest version string,
 * then reports the result through the shared console manager. Subclasses supply only runAsync.
 * check hands the private verificar method to runAsync, so the thread the network call runs on
 * depends entirely on the subclass. The console manager and the running version are fixed at
 * construction and are read on each check.
 */
package com.zentelio.ads.core.config;

import com.zentelio.ads.core.internal.AbstractConsoleManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jetbrains.annotations.NotNull;

/**
 * Verificador de actualizaciones compartido entre plataformas.
 * <p>
 * La llamada HTTP corre en un hilo asíncrono via {@link #runAsync}.
 * Cada plataforma implementa ese método según su scheduler propio.
 */
public abstract class AbstractUpdateChecker {

    private static final int    RESOURCE_ID = 113438;
    /**
     * The resource number is added as a query parameter, and the endpoint answers with the version
     * as plain text.
     */
    private static final String API_URL     =
            "https://api.spigotmc.org/legacy/update.php?resource=" + RESOURCE_ID;

    private final AbstractConsoleManager console;
    private final String                 versionActual;

    protected AbstractUpdateChecker(@NotNull AbstractConsoleManager console,
                                    @NotNull String versionActual) {
        this.console       = console;
        this.versionActual = versionActual;
    }

    /**
     * Ejecuta la tarea recibida de forma asíncrona según la plataforma.
     */
    protected abstract void runAsync(@NotNull Runnable task);

    /**
     * Inicia la verificación (asíncrona).
     */
    public final void check() {
        runAsync(this::verificar);
    }

    private void verificar() {
        try {
            HttpURLConnection conexion =
                    (HttpURLConnection) new URL(API_URL).openConnection();
            conexion.setRequestMethod("GET");
            // Both waits are capped at 5000 ms, so a slow endpoint ends the check with a timeout.
            // That timeout is an IOException, which is logged as a warning below.
            conexion.setConnectTimeout(5000);
            conexion.setReadTimeout(5000);

            try (BufferedReader lector = new BufferedReader(
                    new InputStreamReader(conexion.getInputStream()))) {

                // Only the first line is read, because the response is expected to be the bare
                // version string.
                String versionRemota = lector.readLine();

                if (versionRemota == null || versionRemota.isBlank()) {
                    console.advertencia("Could not read remote version from SpigotMC.");
                    return;
                }

                // The remote version is trimmed and compared ignoring case, so a server reply of
                // "1.0 " matches a local "1.0". The untrimmed remote string is what gets passed on
                // to the update notice.
                if (versionActual.equalsIgnoreCase(versionRemota.trim()))
                    console.exito("DS-Ads is up to date. (v" + versionActual + ")");
                else
                    console.actualizaciones(versionRemota, versionActual);
            }
        } catch (IOException e) {
            // Connection failures, timeouts and HTTP error statuses all end up here, so a failed
            // check only logs a warning.
            console.advertencia("Could not check for updates: " + e.getMessage());
        }
    }
}
