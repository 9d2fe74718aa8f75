/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): the scheduler, on the stand-in clock: a tick is 1/20 s; asynchronous tasks run on a worker.
 */
package org.bukkit.scheduler;

import com.zentelio.stubs.host.Reloj;

import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {

    private static final long TICK_MS = 50;

    private final Reloj reloj;

    public BukkitScheduler(Reloj reloj) {
        this.reloj = reloj;
    }

    private record Tarea(Reloj.Tarea tarea) implements BukkitTask {
        @Override public int getTaskId() { return tarea.id; }
        @Override public void cancel() { tarea.cancelar(); }
    }

    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return reloj.programar(plugin, task, delay * TICK_MS, Math.max(1, period) * TICK_MS).id;
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return new Tarea(reloj.programar(plugin, task, delay * TICK_MS, 0));
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return new Tarea(reloj.asincrona(plugin, task));
    }

    public void cancelTask(int taskId) {
        reloj.cancelar(taskId);
    }

    public void cancelTasks(Plugin plugin) {
        reloj.cancelarDe(plugin);
    }
}
