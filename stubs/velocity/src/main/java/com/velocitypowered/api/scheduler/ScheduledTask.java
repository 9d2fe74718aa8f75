/*
 * Stand-in for Velocity's API (not served): a scheduled task.
 */
package com.velocitypowered.api.scheduler;

public interface ScheduledTask {

    void cancel();
}
