package com.zentelio.ads.velocity.config;

import com.zentelio.ads.core.config.AbstractUpdateChecker;
import com.zentelio.ads.velocity.internal.ConsoleManager;
import com.velocitypowered.api.proxy.ProxyServer;

import org.jetbrains.annotations.NotNull;

/**
 * Verifica de forma asíncrona si existe una versión más reciente del plugin.
 *
 * <p>Delega la lógica a {@link AbstractUpdateChecker}; esta
 * clase sólo se encarga del programador de Velocity.</p>
 */
public final class UpdateChecker extends AbstractUpdateChecker {

    /**
     * Passed to the Velocity scheduler as the owner of the task.
     */
    private final Object plugin;
    private final ProxyServer proxy;

    /**
     * @param plugin        instancia del plugin Velocity
     * @param proxy         servidor proxy (para obtener el scheduler)
     * @param console       gestor de consola
     * @param versionActual versión actual del plugin
     */
    public UpdateChecker(@NotNull final Object plugin,
                         @NotNull final ProxyServer proxy,
                         @NotNull final ConsoleManager console,
                         @NotNull final String versionActual) {
        super(console, versionActual);
        this.plugin = plugin;
        this.proxy  = proxy;
    }

    /** {@inheritDoc} Usa el scheduler de Velocity para ejecutar asíncronamente. */
    @Override
    protected void runAsync(@NotNull final Runnable tarea) {
        // The task runs once, right away, on Velocity's async scheduler thread pool, so it does
        // not block the caller.
        proxy.getScheduler().buildTask(plugin, tarea).schedule();
    }
}
