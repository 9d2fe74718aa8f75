/*
 * Runs the job tests inherited from PruebasDeTrabajos against the Spigot/Paper jar, overriding
 * each hook with this platform's form: the platform label, the console log prefix, the shutdown
 * line, text centring through TextUtil, boss bar wording, sound lines and the test settings
 * resource. The extra test starts with join and quit messages switched off, edits Settings.yml in
 * the data folder, runs "ads reload" and expects the messages back.
 */
package com.zentelio.ads.spigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentelio.ads.core.util.TextUtil;
import com.zentelio.stubs.host.PruebasDeTrabajos;
import com.zentelio.stubs.host.Sesion;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Every job of the Spigot/Paper jar, through the stand-in server started the README's way. */
class SpigotIT extends PruebasDeTrabajos {

    @Override
    protected String plataforma() {
        return "Spigot / Paper 1.18.2+";
    }

    @Override
    protected String registro(String nivel, String mensaje) {
        // The level is ignored, so every level yields the same "[console] [DS-Ads] " prefix.
        return "[console] [DS-Ads] " + mensaje;
    }

    @Override
    protected String cierre() {
        return registro("INFO", "DS-Ads disabled successfully.");
    }

    @Override
    protected String centrar(String miniMessage) {
        return TextUtil.centrar(miniMessage);
    }

    @Override
    protected String barra(String color, String overlay) {
        // Overlay names are mapped to Bukkit style names, so "PINK PROGRESS" becomes "PINK SOLID"
        // and "WHITE NOTCHED_6" becomes "WHITE SEGMENTED_6".
        return color + " " + overlay.replace("PROGRESS", "SOLID").replace("NOTCHED", "SEGMENTED");
    }

    @Override
    protected List<String> sonido(String jugador, String sonido) {
        return List.of("[" + jugador + "] sound: " + sonido);
    }

    @Override
    protected String ajustesDePrueba() {
        return "/Settings-spigot.yml";
    }

    @Test
    void losMensajesDeEntradaYSalidaSoloSeQuitanSiAsiSeConfigura() throws Exception {
        try (Sesion server = conAjustes()) {
            // Steve stays online so that any join or quit broadcast for Alex would reach him as a
            // chat line.
            server.hecho("join Steve lobby");
            assertEquals(List.of(), server.hecho("join Alex lobby", "quit Alex").stream()
                    .filter(l -> l.contains("the game")).toList());
            Path ajustes = datos().resolve("Settings.yml");
            // The edit only works if the test settings contain exactly this text, because replace
            // does nothing on no match.
            Files.writeString(ajustes, Files.readString(ajustes)
                    .replace("Disable-Join-Leave-Messages: true", "Disable-Join-Leave-Messages: false"));
            server.hecho("ads reload");
            List<String> entrada = server.hecho("join Alex lobby");
            assertTrue(entrada.contains("[Steve] chat: Alex joined the game"), entrada::toString);
            assertTrue(server.hecho("quit Alex").contains("[Steve] chat: Alex left the game"));
        }
    }
}
