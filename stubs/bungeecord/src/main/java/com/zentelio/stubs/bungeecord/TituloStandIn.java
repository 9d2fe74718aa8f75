/*
 * Stand-in for the BungeeCord proxy's Title: collects the parts, and send hands it to the player.
 */
package com.zentelio.stubs.bungeecord;

import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

final class TituloStandIn implements Title {

    BaseComponent[] titulo = new BaseComponent[0];
    BaseComponent[] subtitulo = new BaseComponent[0];
    int entrada = -1;
    int estancia = -1;
    int salida = -1;
    boolean borrar;

    @Override public Title title(BaseComponent text) { return title(new BaseComponent[] {text}); }
    @Override public Title title(BaseComponent... text) { titulo = text; return this; }
    @Override public Title subTitle(BaseComponent text) { return subTitle(new BaseComponent[] {text}); }
    @Override public Title subTitle(BaseComponent... text) { subtitulo = text; return this; }
    @Override public Title fadeIn(int ticks) { entrada = ticks; return this; }
    @Override public Title stay(int ticks) { estancia = ticks; return this; }
    @Override public Title fadeOut(int ticks) { salida = ticks; return this; }
    @Override public Title clear() { borrar = true; return this; }
    /**
     * In this stub reset sets the same flag as clear; BungeeCord keeps a separate reset flag and
     * sends it as its own title action.
     */
    @Override public Title reset() { borrar = true; return this; }
    @Override public Title send(ProxiedPlayer player) { player.sendTitle(this); return this; }
}
