/*
 * Stand-in for Velocity's API (not served): a server the proxy knows.
 */
package com.velocitypowered.api.proxy.server;

public interface RegisteredServer {

    ServerInfo getServerInfo();
}
