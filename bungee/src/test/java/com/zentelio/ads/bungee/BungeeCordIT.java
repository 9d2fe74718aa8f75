package com.zentelio.ads.bungee;

import com.zentelio.ads.core.util.TextUtil;
import com.zentelio.stubs.host.PruebasDeTrabajos;

/** Every job of the BungeeCord jar, through the stand-in proxy started the README's way. */
class BungeeCordIT extends PruebasDeTrabajos {

    @Override
    protected String plataforma() {
        return "BungeeCord";
    }

    @Override
    protected String registro(String nivel, String mensaje) {
        return "[" + nivel + "] [DS-Ads] " + mensaje;
    }

    @Override
    protected String cierre() {
        return registro("INFO", "DS-Ads (BungeeCord) disabled successfully.");
    }

    /** BungeeCord's own boss bars fall back to white. */
    @Override
    protected String colorPorDefecto() {
        return "WHITE";
    }

    @Override
    protected String centrar(String miniMessage) {
        return TextUtil.centrar(miniMessage);
    }
}
