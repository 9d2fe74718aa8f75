/*
 * Stand-in for Velocity's API (not served): the proxy is shutting down.
 */
package com.velocitypowered.api.event.proxy;

public final class ProxyShutdownEvent {
}
