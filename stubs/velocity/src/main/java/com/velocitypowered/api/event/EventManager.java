/*
 * Stand-in for Velocity's API (not served): registers listeners for their @Subscribe methods.
 */
package com.velocitypowered.api.event;

public interface EventManager {

    void register(Object plugin, Object listener);
}
