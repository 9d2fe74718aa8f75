/*
 * Prints a startup block to the console it is given: the version and the platform as info lines,
 * then a green success line, with a separator line before and after.
 */
package com.zentelio.ads.core.config;

import com.zentelio.ads.core.internal.AbstractConsoleManager;

import org.jetbrains.annotations.NotNull;

/**
 * Banner de inicio: nombra el plugin, su versión y la plataforma en la consola.
 */
public final class StartupBanner {

    private final AbstractConsoleManager console;
    private final String                 plataforma;
    private final String                 version;

    public StartupBanner(@NotNull AbstractConsoleManager console,
                         @NotNull String plataforma,
                         @NotNull String version) {
        this.console    = console;
        this.plataforma = plataforma;
        this.version    = version;
    }

    /**
     * Output goes through the console's level methods, which pick each line's colour and hand it
     * to the platform's sink; each call prints the whole block again.
     */
    public void mostrar() {
        console.separador();
        console.info("DS-Ads v" + version);
        console.info("Platform: " + plataforma);
        console.exito("DS-Ads enabled successfully.");
        console.separador();
    }
}
