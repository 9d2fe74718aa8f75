/*
 * Test helper shared by the plug-in modules: one test a job of the plug-in, through a stand-in
 * server started the README's way, with the test settings of the module (ads Lobby, for the lobby
 * server or world, and Vip, for ads.vip; a welcome on every channel). Each module says what its
 * host prints differently.
 */
package com.zentelio.stubs.host;

import static com.zentelio.stubs.host.Sesion.de;
import static com.zentelio.stubs.host.Sesion.guardados;
import static com.zentelio.stubs.host.Sesion.plantilla;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.UnaryOperator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public abstract class PruebasDeTrabajos {

    @TempDir
    protected Path carpeta;

    // ── What differs between the hosts ────────────────────────────

    /** The platform the start banner names. */
    protected abstract String plataforma();

    /** A line the plug-in logs at a level (INFO, WARNING, SEVERE), as the host prints it. */
    protected abstract String registro(String nivel, String mensaje);

    /** The line the plug-in logs on shutdown, as the host prints it. */
    protected abstract String cierre();

    /** The line centred by the plug-in's own rule. */
    protected abstract String centrar(String miniMessage);

    protected Path datos() {
        return carpeta.resolve("plugins/DS-Ads");
    }

    /** A boss bar's colour and Adventure overlay, as the host prints them. */
    protected String barra(String color, String overlay) {
        return color + " " + overlay;
    }

    /** The lines a chat sound gives. */
    protected List<String> sonido(String jugador, String sonido) {
        return List.of();
    }

    protected String recargadoPor() {
        return registro("INFO", "Configuration reloaded by: CONSOLE");
    }

    protected boolean disableOcultaBarras() {
        return true;
    }

    /** The colour a boss bar falls back to when its name is unknown. */
    protected String colorPorDefecto() {
        return "PINK";
    }

    /** The test settings: a resource of the test class path. */
    protected String ajustesDePrueba() {
        return "/Settings-pruebas.yml";
    }

    // ── Helpers ───────────────────────────────────────────────────

    protected Sesion conAjustes(String... opciones) throws IOException {
        return conAjustes(UnaryOperator.identity(), opciones);
    }

    /** Starts the host with the test settings changed by {@code cambio}. */
    protected Sesion conAjustes(UnaryOperator<String> cambio, String... opciones) throws IOException {
        try (InputStream entrada = getClass().getResourceAsStream(ajustesDePrueba())) {
            String ajustes = new String(entrada.readAllBytes(), StandardCharsets.UTF_8);
            return Sesion.conAjustes(carpeta, datos(), cambio.apply(ajustes), opciones);
        }
    }

    private static long anuncios(List<String> lineas, String jugador) {
        return de(lineas, jugador).stream().filter(l -> l.endsWith(" news")).count();
    }

    private static List<String> lineas(List<String> primeras, List<String> medio, String... ultimas) {
        List<String> todas = new ArrayList<>(primeras);
        todas.addAll(medio);
        todas.addAll(List.of(ultimas));
        return todas;
    }

    // ── The jobs ──────────────────────────────────────────────────

    @Test
    void arrancaConLaPlantillaElBannerYLaComprobacionDeVersion() throws Exception {
        try (Sesion host = Sesion.iniciar(carpeta)) {
            List<String> salida = host.hecho();
            assertTrue(salida.contains(registro("INFO", "DS-Ads v9.0.1")), salida::toString);
            assertTrue(salida.contains(registro("INFO", "Platform: " + plataforma())), salida::toString);
            assertTrue(salida.contains(registro("INFO", "DS-Ads is up to date. (v9.0.1)")), salida::toString);
            assertEquals(plantilla(), Files.readString(datos().resolve("Settings.yml")));
            assertEquals(List.of("[console] tab: reload"), host.hecho("tab dsads re"));
        }
        try (Sesion host = Sesion.iniciar(carpeta, "--latest", "9.2")) {
            List<String> salida = host.hecho();
            assertTrue(salida.contains(registro("WARNING", "A new version of DS-Ads is available!")), salida::toString);
            assertTrue(salida.contains(registro("WARNING", "Latest version:  v9.2")), salida::toString);
        }
    }

    @Test
    void elCicloEnviaUnAnuncioCadaCooldownSegunLugarYPermiso() throws Exception {
        try (Sesion host = conAjustes()) {
            host.hecho("join Steve lobby ads.vip", "join Alex survival", "join Bob survival ads.vip", "wait 3");
            // Steve joined at clock 0, so after wait 3 and wait 6.9 the clock stands at 9.9 s with
            // nothing sent; the next 0.1 s brings it to 10 s, when one ad must arrive.
            assertEquals(List.of(), host.hecho("wait 6.9"));
            List<String> ciclo = host.hecho("wait 0.1");
            // Either ad is accepted: Steve gets Vip news alone, or Lobby news among other lines.
            // Bob, who also holds ads.vip, gets Vip news only in the first case.
            boolean vip = de(ciclo, "Steve").equals(List.of("[Steve] chat: Vip news"));
            assertTrue(vip || de(ciclo, "Steve").contains("[Steve] chat: Lobby news"), ciclo::toString);
            assertEquals(List.of(), de(ciclo, "Alex"));
            assertEquals(vip ? List.of("[Bob] chat: Vip news") : List.of(), de(ciclo, "Bob"));
            assertEquals(1, anuncios(host.hecho("wait 10"), "Steve"));
        }
    }

    @Test
    void laBienvenidaLlegaAlEntrarYNoAlCambiarDeLugar() throws Exception {
        try (Sesion host = conAjustes()) {
            List<String> bienvenida = lineas(List.of("[Steve] chat: " + centrar("Welcome")),
                    sonido("Steve", "ENTITY_PLAYER_LEVELUP"),
                    "[Steve] bossbar shown: Welcome bar " + barra("GREEN", "PROGRESS"),
                    "[Steve] actionbar: Welcome action",
                    "[Steve] title: Hello | there (10/70/20)");
            assertEquals(bienvenida, de(host.hecho("join Steve lobby"), "Steve"));
            assertEquals(List.of(), de(host.hecho("move Steve survival"), "Steve"));
            assertEquals(List.of("[Steve] bossbar hidden: Welcome bar"), host.hecho("wait 3"));
            host.hecho("quit Steve");
            assertEquals(bienvenida, de(host.hecho("join Steve survival"), "Steve"));
        }
    }

    @Test
    void sendLlegaAUnJugadorOATodosLosQuePasanLosFiltros() throws Exception {
        try (Sesion host = conAjustes()) {
            host.hecho("join Steve lobby ads.send ads.vip", "join Alex survival", "join Bob survival ads.vip", "wait 3");
            List<String> todos = host.hecho("as Steve ads send Vip *");
            assertEquals(Set.of("[Steve] chat: Vip news", "[Bob] chat: Vip news"), Set.copyOf(todos.subList(0, 2)));
            assertEquals(List.of("[Steve] chat: [DS-Ads] Ad sent to 2 player(s)."), todos.subList(2, todos.size()));
            assertEquals(lineas(List.of(
                    "[Alex] chat: " + centrar("<bold>Lobby</bold>").replace("<bold>", "").replace("</bold>", ""),
                    "[Alex] chat: Lobby news"), sonido("Alex", "UI_BUTTON_CLICK"),
                    "[Alex] bossbar shown: Lobby bar " + barra("RED", "NOTCHED_6"),
                    "[Alex] actionbar: Lobby action",
                    "[Alex] title: Lobby title | Lobby subtitle (5/40/10)",
                    "[Steve] chat: [DS-Ads] Ad sent."), host.hecho("as Steve ads send Lobby alex"));
            assertEquals(List.of(), host.hecho("wait 4.9"));
            assertEquals(List.of("[Alex] bossbar hidden: Lobby bar"), host.hecho("wait 0.1"));
            assertEquals(List.of("[Steve] chat: [DS-Ads] Unknown subcommand. Use /ads reload|enable|disable|send.",
                    "[Steve] chat: [DS-Ads] Unknown subcommand. Use /ads reload|enable|disable|send.",
                    "[Steve] chat: [DS-Ads] Correct usage: /ads send <ad> <player|*>",
                    "[Steve] chat: [DS-Ads] The specified ad does not exist in the configuration.",
                    "[Steve] chat: [DS-Ads] The specified player is not online.",
                    "[Alex] chat: [DS-Ads] You don't have permission to run this command."),
                    host.hecho("as Steve ads", "as Steve ads sendx", "as Steve ads send Lobby", "as Steve ads send lobbyx *",
                            "as Steve ads send Lobby Zed", "as Alex ads send Lobby *"));
        }
    }

    @Test
    void losValoresFueraDeRangoTomanSuValorPorDefecto() throws Exception {
        try (Sesion host = conAjustes(a -> a.replace("Cooldown: 10", "Cooldown: 0").replace(
                "Color: RED, Style: NOTCHED_6, Duration-Seconds: 5", "Color: CYAN, Style: NOTCHED_6, Duration-Seconds: 0"))) {
            List<String> inicio = host.hecho("join Steve lobby ads.vip", "wait 3");
            assertTrue(inicio.stream().anyMatch(l -> l.contains("Ads-Configuration.Cooldown < 1")), inicio::toString);
            assertEquals(0, anuncios(host.hecho("wait 6.9"), "Steve"));
            assertEquals(1, anuncios(host.hecho("wait 0.1", "wait 1"), "Steve"));
            assertTrue(host.hecho("ads send Lobby Steve")
                    .contains("[Steve] bossbar shown: Lobby bar " + barra(colorPorDefecto(), "NOTCHED_6")));
            assertEquals(List.of("[Steve] bossbar hidden: Lobby bar"), de(host.hecho("wait 1"), "Steve"));
        }
    }

    @Test
    void reloadReleeElArchivoYReiniciaElCiclo() throws Exception {
        try (Sesion host = conAjustes()) {
            host.hecho("join Steve lobby ads.vip");
            Path ajustes = datos().resolve("Settings.yml");
            Files.writeString(ajustes, Files.readString(ajustes)
                    .replace("Cooldown: 10", "Cooldown: 4").replace("Debug: false", "Debug: true"));
            assertEquals(List.of("[Steve] chat: [DS-Ads] You don't have permission to run this command."),
                    host.hecho("as Steve ads reload"));
            List<String> recarga = host.hecho("ads reload");
            assertTrue(recarga.contains("[console] [DS-Ads] Configuration reloaded successfully."), recarga::toString);
            assertTrue(recarga.contains(recargadoPor()), recarga::toString);
            // The reload set Cooldown to 4, so 3.9 s then 0.1 s after it the clock reaches 4 s and
            // one ad must arrive, with a DEBUG line since Debug is now true.
            host.hecho("wait 3.9");
            List<String> ciclo = host.hecho("wait 0.1");
            assertEquals(1, anuncios(ciclo, "Steve"), ciclo::toString);
            assertTrue(ciclo.stream().anyMatch(l -> l.startsWith(registro("INFO", "[DEBUG] Ad '"))
                    && l.endsWith("' sent to 1 player(s).")), ciclo::toString);
        }
    }

    @Test
    void enableYDisableQuedanEnElArchivoYParanElCiclo() throws Exception {
        Path ajustes = datos().resolve("Settings.yml");
        try (Sesion host = conAjustes()) {
            host.hecho("join Steve lobby ads.vip", "wait 3", "ads send Lobby Steve");
            assertEquals(List.of("[Steve] chat: [DS-Ads] You don't have permission to run this command."),
                    host.hecho("as Steve ads disable"));
            List<String> desactivado = host.hecho("ads disable");
            assertTrue(desactivado.contains("[console] [DS-Ads] DS-Ads has been disabled."), desactivado::toString);
            assertEquals(disableOcultaBarras(), desactivado.contains("[Steve] bossbar hidden: Lobby bar"));
            assertTrue(Files.readString(ajustes).contains("Enabled: false"));
            assertEquals(0, anuncios(host.hecho("wait 30"), "Steve"));
        }
        try (Sesion host = Sesion.iniciar(carpeta)) {
            host.hecho("join Steve lobby ads.vip");
            assertEquals(0, anuncios(host.hecho("wait 30"), "Steve"));
            assertTrue(host.hecho("ads enable").contains("[console] [DS-Ads] DS-Ads has been enabled."));
            assertFalse(Files.readString(ajustes).contains("Enabled: false"));
            assertEquals(1, anuncios(host.hecho("wait 10"), "Steve"));
        }
    }

    @Test
    void completaSubcomandosAnunciosYJugadores() throws Exception {
        try (Sesion host = conAjustes()) {
            host.hecho("join Steve lobby", "join Alex survival");
            assertEquals(List.of("[console] tab: reload enable disable send"), host.hecho("tab ads "));
            assertEquals(List.of("[Steve] tab: Lobby Vip"), host.hecho("tab as Steve dsads send "));
            String jugadores = host.hecho("tab ads send Vip ").get(0);
            assertEquals(Set.of("*", "Steve", "Alex"), Set.of(jugadores.substring("[console] tab: ".length()).split(" ")));
        }
    }

    @Test
    void salirQuitaLaBarraYStopLasQuitaTodas() throws Exception {
        try (Sesion host = conAjustes()) {
            host.hecho("join Steve lobby", "join Alex lobby", "wait 3", "ads send Lobby Steve", "ads send Lobby Alex");
            assertTrue(host.hecho("quit Steve").contains("[Steve] bossbar hidden: Lobby bar"));
            List<String> fin = host.detener();
            assertTrue(fin.contains("[Alex] bossbar hidden: Lobby bar"), fin::toString);
            assertTrue(fin.contains(cierre()), fin::toString);
        }
    }

    @Test
    void unArchivoDesactualizadoOIlegibleSeApartaYSeRestauraLaPlantilla() throws Exception {
        Files.createDirectories(datos());
        String viejo = "Config-Version: \"9.0\"\nPlugin-Configuration:\n  Enabled: true\n";
        Files.writeString(datos().resolve("Settings.yml"), viejo);
        try (Sesion host = Sesion.iniciar(carpeta)) {
            List<String> salida = host.hecho();
            assertTrue(salida.contains(registro("SEVERE", "Detected version:  9.0")), salida::toString);
        }
        // The outdated file is moved whole into the Outdated folder and the template takes its
        // place; the broken file below goes to the Error folder instead.
        assertEquals(List.of(viejo), guardados(datos().resolve("Outdated")));
        assertEquals(plantilla(), Files.readString(datos().resolve("Settings.yml")));

        String roto = "Config-Version: [\"9.0.1\"\nMessages: {\n";
        Files.writeString(datos().resolve("Settings.yml"), roto);
        try (Sesion host = Sesion.iniciar(carpeta)) {
            assertTrue(host.hecho().contains(registro("INFO", "DS-Ads v9.0.1")));
            Files.writeString(datos().resolve("Settings.yml"), roto);
            host.hecho("ads reload");
        }
        assertTrue(guardados(datos().resolve("Error")).contains(roto));
        assertEquals(plantilla(), Files.readString(datos().resolve("Settings.yml")));
    }
}
