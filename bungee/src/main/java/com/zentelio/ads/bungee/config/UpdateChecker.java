package com.zentelio.ads.bungee.config;

import com.zentelio.ads.bungee.internal.ConsoleManager;
import com.zentelio.ads.core.config.AbstractUpdateChecker;

import net.md_5.bungee.api.plugin.Plugin;

import org.jetbrains.annotations.NotNull;

/**
 * Verifica de forma asíncrona si existe una versión más reciente del plugin.
 *
 * <p>Delega la lógica a {@link AbstractUpdateChecker}; esta clase sólo se encarga
 * del scheduler asíncrono de BungeeCord.</p>
 */
public final class UpdateChecker extends AbstractUpdateChecker {

    private final Plugin plugin;

    public UpdateChecker(@NotNull final Plugin plugin, @NotNull final ConsoleManager console) {
        super(console, plugin.getDescription().getVersion());
        this.plugin = plugin;
    }

    /** {@inheritDoc} Usa el scheduler asíncrono del proxy. */
    @Override
    protected void runAsync(@NotNull final Runnable tarea) {
        plugin.getProxy().getScheduler().runAsync(plugin, tarea);
    }
}
