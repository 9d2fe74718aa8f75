/*
 * Stand-in for Velocity's API (not served): a player's connection to a server.
 */
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.proxy.server.ServerInfo;

public interface ServerConnection {

    ServerInfo getServerInfo();
}
