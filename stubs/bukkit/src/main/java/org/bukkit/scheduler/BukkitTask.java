/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): a scheduled task.
 */
package org.bukkit.scheduler;

public interface BukkitTask {

    int getTaskId();

    void cancel();
}
