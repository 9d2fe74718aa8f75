/*
 * Stand-in for the BungeeCord proxy's scheduler: tasks run on the stand-in clock, asynchronous
 * ones on a worker thread.
 */
package com.zentelio.stubs.bungeecord;

import com.zentelio.stubs.host.Reloj;

import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

final class ProgramadorStandIn implements TaskScheduler {

    private final Reloj reloj;

    ProgramadorStandIn(Reloj reloj) {
        this.reloj = reloj;
    }

    private record Tarea(Reloj.Tarea tarea) implements ScheduledTask {
        @Override public int getId() { return tarea.id; }
        @Override public Plugin getOwner() { return (Plugin) tarea.duenio; }
        @Override public Runnable getTask() { return tarea.accion; }
        @Override public void cancel() { tarea.cancelar(); }
    }

    @Override public void cancel(int id) { reloj.cancelar(id); }
    @Override public void cancel(ScheduledTask task) { task.cancel(); }
    @Override public int cancel(Plugin plugin) { return reloj.cancelarDe(plugin); }
    @Override public ScheduledTask runAsync(Plugin owner, Runnable task) { return new Tarea(reloj.asincrona(owner, task)); }

    @Override
    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
        return new Tarea(reloj.programar(owner, task, unit.toMillis(delay), 0));
    }

    @Override
    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
        return new Tarea(reloj.programar(owner, task, unit.toMillis(delay), unit.toMillis(period)));
    }

    /**
     * This throws, where BungeeCord's scheduler returns its Unsafe view, which gives access to a
     * plug-in's executor service.
     */
    @Override public Unsafe unsafe() { throw ProxyStandIn.sinUso(); }
}
