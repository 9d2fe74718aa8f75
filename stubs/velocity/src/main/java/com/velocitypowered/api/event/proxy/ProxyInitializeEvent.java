/*
 * Stand-in for Velocity's API (not served): the proxy has started and initialises its plug-ins.
 */
package com.velocitypowered.api.event.proxy;

public final class ProxyInitializeEvent {
}
