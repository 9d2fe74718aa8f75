/*
 * Stand-in for the BungeeCord proxy's console sender: holds every permission and prints what it
 * is sent as "[console] ...".
 */
package com.zentelio.stubs.bungeecord;

import com.zentelio.stubs.host.Salida;

import java.util.Collection;
import java.util.List;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.BaseComponent;

final class ConsolaStandIn implements CommandSender {

    @Override public String getName() { return "CONSOLE"; }
    /**
     * Messages go to standard output with a "[console]" prefix rather than through the proxy's
     * logger, as BungeeCord's console sender does.
     */
    @Override public void sendMessage(String message) { Salida.linea("[console] " + message); }
    @Override public void sendMessages(String... messages) { for (String m : messages) sendMessage(m); }
    @Override public void sendMessage(BaseComponent... message) { sendMessage(BaseComponent.toPlainText(message)); }
    @Override public void sendMessage(BaseComponent message) { sendMessage(message.toPlainText()); }
    @Override public Collection<String> getGroups() { return List.of(); }
    @Override public boolean hasPermission(String permission) { return true; }
    @Override public Collection<String> getPermissions() { return List.of(); }
    @Override public void addGroups(String... groups) { throw ProxyStandIn.sinUso(); }
    @Override public void removeGroups(String... groups) { throw ProxyStandIn.sinUso(); }
    @Override public void setPermission(String permission, boolean value) { throw ProxyStandIn.sinUso(); }
}
