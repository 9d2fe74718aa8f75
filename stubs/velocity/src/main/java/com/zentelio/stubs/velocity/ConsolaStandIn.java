/*
 * Stand-in for the Velocity proxy's console: holds every permission and prints what it is sent as
 * "[console] ...".
 */
package com.zentelio.stubs.velocity;

import com.velocitypowered.api.command.CommandSource;
import com.zentelio.stubs.host.Salida;

import net.kyori.adventure.text.Component;

final class ConsolaStandIn implements CommandSource {

    @Override public boolean hasPermission(String permission) { return true; }
    @Override public void sendMessage(Component message) { Salida.linea("[console] " + JugadorStandIn.plano(message)); }
}
