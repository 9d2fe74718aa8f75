/*
 * Stand-in for Velocity's API (not served): the proxy, as a plug-in sees it.
 */
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.scheduler.Scheduler;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

public interface ProxyServer {

    /** A player by name, in any case. */
    Optional<Player> getPlayer(String username);

    Optional<Player> getPlayer(UUID uuid);

    Collection<Player> getAllPlayers();

    CommandManager getCommandManager();

    EventManager getEventManager();

    Scheduler getScheduler();
}
