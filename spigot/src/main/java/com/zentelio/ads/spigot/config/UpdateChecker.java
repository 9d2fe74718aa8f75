/*
 * Checks for a newer plugin release on an async scheduler task: verificar fetches one line of
 * plain text from the SpigotMC resource API, compares it with the version in plugin.yml, and only
 * logs the outcome through ConsoleManager. check is the sole entry point, and nothing is returned
 * to the caller.
 */
package com.zentelio.ads.spigot.config;

import com.zentelio.ads.spigot.internal.ConsoleManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Consulta la API de recursos de SpigotMC en segundo plano para detectar
 * actualizaciones disponibles. Los resultados se escriben en la consola
 * mediante {@link ConsoleManager}.
 *
 * <p>ID de recurso SpigotMC: {@value #RESOURCE_ID}
 * Endpoint API: https://api.spigotmc.org/legacy/update.php?resource=&lt;id&gt;</p>
 */
public final class UpdateChecker {

    private static final int RESOURCE_ID = 113438;
    private static final String API_URL =
            "https://api.spigotmc.org/legacy/update.php?resource=" + RESOURCE_ID;

    private final JavaPlugin plugin;
    private final ConsoleManager console;

    public UpdateChecker(final JavaPlugin plugin,
                         final ConsoleManager console) {
        this.plugin = plugin;
        this.console = console;
    }

    /**
     * Inicia la verificación de versión de forma asíncrona.
     */
    public void check() {
        // Runs off the main server thread so that network waits never stall ticks; verificar
        // therefore only logs to the console.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, this::verificar);
    }

    // ── Lógica interna ────────────────────────────────────────────────────────

    private void verificar() {
        try {
            final HttpURLConnection conexion =
                    (HttpURLConnection) new URL(API_URL).openConnection();
            conexion.setRequestMethod("GET");
            // Connect and read are each capped at 5 000 ms, which bounds how long the async worker
            // can block.
            conexion.setConnectTimeout(5_000);
            conexion.setReadTimeout(5_000);

            try (final BufferedReader lector =
                         new BufferedReader(new InputStreamReader(conexion.getInputStream()))) {
                // Only the first line of the response is read; it is null when the body is empty.
                final String versionRemota = lector.readLine();
                if (versionRemota == null || versionRemota.isBlank()) {
                    console.advertencia("Could not read remote version from SpigotMC.");
                    return;
                }
                final String versionActual = plugin.getDescription().getVersion();
                // Only the remote value is trimmed before the case-insensitive comparison, so any
                // difference, including a lower remote version, is reported as an update.
                if (versionActual.equalsIgnoreCase(versionRemota.trim())) {
                    console.exito("DS-Ads is up to date. (v" + versionActual + ")");
                } else {
                    console.actualizaciones(versionRemota, versionActual);
                }
            }
        } catch (final IOException e) {
            // Timeouts, unreachable hosts and HTTP error responses all arrive here as IOException
            // and are logged as a warning, not rethrown.
            console.advertencia("Could not check for updates: " + e.getMessage());
        }
    }
}
