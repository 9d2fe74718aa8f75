package com.zentelio.ads.velocity;

import com.zentelio.ads.core.util.TextUtil;
import com.zentelio.stubs.host.PruebasDeTrabajos;

import java.nio.file.Path;

/** Every job of the Velocity jar, through the stand-in proxy started the README's way. */
class VelocityIT extends PruebasDeTrabajos {

    @Override
    protected String plataforma() {
        return "Velocity 3.3.0+";
    }

    @Override
    protected Path datos() {
        return carpeta.resolve("plugins/ds-ads");
    }

    @Override
    protected String registro(String nivel, String mensaje) {
        return "[" + nivel + "] [ds-ads] " + mensaje;
    }

    @Override
    protected String cierre() {
        return registro("WARNING", "DS-Ads disabled.");
    }

    @Override
    protected String centrar(String miniMessage) {
        return TextUtil.centrar(miniMessage);
    }

    @Override
    protected String recargadoPor() {
        return registro("INFO", "Configuration reloaded by Consola.");
    }

    /** The Velocity command stops the cycle only; bars stay until their time is up. */
    @Override
    protected boolean disableOcultaBarras() {
        return false;
    }
}
