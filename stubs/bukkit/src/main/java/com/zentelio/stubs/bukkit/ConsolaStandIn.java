/*
 * Stand-in for a Spigot/Paper server's console sender: holds every permission and prints what it
 * is sent as "[console] ...".
 */
package com.zentelio.stubs.bukkit;

import com.zentelio.stubs.host.Salida;

import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

public final class ConsolaStandIn implements ConsoleCommandSender {

    private final Server server;

    public ConsolaStandIn(Server server) {
        this.server = server;
    }

    @Override public void sendMessage(String message) { Salida.linea("[console] " + message); }
    @Override public String getName() { return "CONSOLE"; }
    @Override public Server getServer() { return server; }
    @Override public boolean hasPermission(String name) { return true; }
    @Override public boolean isPermissionSet(String name) { return true; }
}
