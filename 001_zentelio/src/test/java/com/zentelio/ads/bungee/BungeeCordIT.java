package com.zentelio.ads.bungee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentelio.ads.core.util.TextUtil;
import com.zentelio.stubs.host.Sesion;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Every job of the BungeeCord jar, through the stand-in proxy started the README's way. */
class BungeeCordIT {

    @TempDir
    Path carpeta;

    private Path datos() {
        return carpeta.resolve("plugins/DS-Ads");
    }

    private Sesion conAjustes(String... opciones) throws IOException {
        Files.createDirectories(datos());
        try (InputStream ajustes = getClass().getResourceAsStream("/Settings-pruebas.yml")) {
            Files.copy(ajustes, datos().resolve("Settings.yml"));
        }
        return Sesion.iniciar(carpeta, opciones);
    }

    private static List<String> de(List<String> lineas, String jugador) {
        return lineas.stream().filter(l -> l.startsWith("[" + jugador + "] ")).collect(Collectors.toList());
    }

    private static String plantilla() throws IOException {
        try (ZipFile jar = new ZipFile(System.getProperty("plugin.jar"))) {
            return new String(jar.getInputStream(jar.getEntry("Settings.yml")).readAllBytes());
        }
    }

    private static List<String> guardados(Path carpeta) throws IOException {
        List<String> contenidos = new ArrayList<>();
        try (DirectoryStream<Path> archivos = Files.newDirectoryStream(carpeta)) {
            for (Path archivo : archivos) contenidos.add(Files.readString(archivo));
        }
        return contenidos;
    }

    @Test
    void arrancaConLaPlantillaElBannerYLaComprobacionDeVersion() throws Exception {
        try (Sesion proxy = Sesion.iniciar(carpeta)) {
            List<String> salida = proxy.hecho("tab dsads re");
            assertTrue(salida.contains("[INFO] [DS-Ads] DS-Ads v9.0.1"), salida::toString);
            assertTrue(salida.contains("[INFO] [DS-Ads] Platform: BungeeCord"), salida::toString);
            assertTrue(salida.contains("[INFO] [DS-Ads] DS-Ads is up to date. (v9.0.1)"), salida::toString);
            assertEquals(plantilla(), Files.readString(datos().resolve("Settings.yml")));
            assertEquals(List.of("[console] tab: reload"), proxy.hecho("tab dsads re"));
        }
        try (Sesion proxy = Sesion.iniciar(carpeta, "--latest", "9.2")) {
            List<String> salida = proxy.hecho();
            assertTrue(salida.contains("[WARNING] [DS-Ads] A new version of DS-Ads is available!"), salida::toString);
            assertTrue(salida.contains("[WARNING] [DS-Ads] Latest version:  v9.2"), salida::toString);
        }
    }

    @Test
    void elCicloEnviaUnAnuncioCadaCooldownSegunServidorYPermiso() throws Exception {
        try (Sesion proxy = conAjustes()) {
            proxy.hecho("join Steve lobby ads.vip", "join Alex survival", "join Bob survival ads.vip", "wait 3");
            assertEquals(List.of(), proxy.hecho("wait 6.9"));
            List<String> ciclo = proxy.hecho("wait 0.1");
            List<String> steve = de(ciclo, "Steve");
            assertTrue(steve.contains("[Steve] chat: Lobby news") || steve.equals(List.of("[Steve] chat: Vip news")), ciclo::toString);
            assertEquals(List.of(), de(ciclo, "Alex"));
            assertEquals(steve.contains("[Steve] chat: Vip news") ? List.of("[Bob] chat: Vip news") : List.of(), de(ciclo, "Bob"));
            assertEquals(1, de(proxy.hecho("wait 10"), "Steve").stream().filter(l -> l.endsWith(" news")).count());
        }
    }

    @Test
    void laBienvenidaLlegaSoloAlPrimerServidor() throws Exception {
        try (Sesion proxy = conAjustes()) {
            assertEquals(List.of(
                    "[Steve] chat: " + TextUtil.centrar("Welcome"),
                    "[Steve] bossbar shown: Welcome bar GREEN PROGRESS",
                    "[Steve] actionbar: Welcome action",
                    "[Steve] title: Hello | there (10/70/20)"), de(proxy.hecho("join Steve lobby"), "Steve"));
            assertEquals(List.of(), proxy.hecho("move Steve survival"));
            assertEquals(List.of("[Steve] bossbar hidden: Welcome bar"), proxy.hecho("wait 3"));
            proxy.hecho("quit Steve");
            assertEquals(4, de(proxy.hecho("join Steve survival"), "Steve").size());
        }
    }

    @Test
    void sendLlegaAUnJugadorOATodosLosQuePasanLosFiltros() throws Exception {
        try (Sesion proxy = conAjustes()) {
            proxy.hecho("join Steve lobby ads.send ads.vip", "join Alex survival", "join Bob survival ads.vip", "wait 3");
            List<String> todos = proxy.hecho("as Steve ads send Vip *");
            assertEquals(Set.of("[Steve] chat: Vip news", "[Bob] chat: Vip news"), Set.copyOf(todos.subList(0, 2)));
            assertEquals(List.of("[Steve] chat: [DS-Ads] Ad sent to 2 player(s)."), todos.subList(2, todos.size()));
            assertEquals(List.of(
                    "[Alex] chat: " + TextUtil.centrar("<bold>Lobby</bold>").replace("<bold>", "").replace("</bold>", ""),
                    "[Alex] chat: Lobby news",
                    "[Alex] bossbar shown: Lobby bar RED NOTCHED_6",
                    "[Alex] actionbar: Lobby action",
                    "[Alex] title: Lobby title | Lobby subtitle (5/40/10)",
                    "[Steve] chat: [DS-Ads] Ad sent."), proxy.hecho("as Steve ads send Lobby alex"));
            assertEquals(List.of(), proxy.hecho("wait 4.9"));
            assertEquals(List.of("[Alex] bossbar hidden: Lobby bar"), proxy.hecho("wait 0.1"));
            assertEquals(List.of("[Steve] chat: [DS-Ads] Correct usage: /ads send <ad> <player|*>",
                    "[Steve] chat: [DS-Ads] The specified ad does not exist in the configuration.",
                    "[Steve] chat: [DS-Ads] The specified player is not online.",
                    "[Alex] chat: [DS-Ads] You don't have permission to run this command."),
                    proxy.hecho("as Steve ads send Lobby", "as Steve ads send lobby *",
                            "as Steve ads send Lobby Zed", "as Alex ads send Lobby *"));
        }
    }

    @Test
    void reloadReleeElArchivoYReiniciaElCiclo() throws Exception {
        try (Sesion proxy = conAjustes()) {
            proxy.hecho("join Steve lobby ads.vip");
            Path ajustes = datos().resolve("Settings.yml");
            Files.writeString(ajustes, Files.readString(ajustes)
                    .replace("Cooldown: 10", "Cooldown: 3").replace("Debug: false", "Debug: true"));
            assertEquals(List.of("[Steve] chat: [DS-Ads] You don't have permission to run this command."),
                    proxy.hecho("as Steve ads reload"));
            List<String> recarga = proxy.hecho("ads reload");
            assertTrue(recarga.contains("[console] [DS-Ads] Configuration reloaded successfully."), recarga::toString);
            assertTrue(recarga.contains("[INFO] [DS-Ads] Configuration reloaded by: CONSOLE"), recarga::toString);
            List<String> ciclo = proxy.hecho("wait 3");
            assertEquals(1, de(ciclo, "Steve").stream().filter(l -> l.endsWith(" news")).count(), ciclo::toString);
            assertTrue(ciclo.stream().anyMatch(l -> l.startsWith("[INFO] [DS-Ads] [DEBUG] Ad '")
                    && l.endsWith("' sent to 1 player(s).")), ciclo::toString);
        }
    }

    @Test
    void enableYDisableQuedanEnElArchivoYParanElCiclo() throws Exception {
        Path ajustes = datos().resolve("Settings.yml");
        try (Sesion proxy = conAjustes()) {
            proxy.hecho("join Steve lobby ads.vip", "wait 3", "ads send Lobby Steve");
            assertEquals(List.of("[Steve] chat: [DS-Ads] You don't have permission to run this command."),
                    proxy.hecho("as Steve ads disable"));
            assertEquals(List.of("[Steve] bossbar hidden: Lobby bar", "[console] [DS-Ads] DS-Ads has been disabled."),
                    proxy.hecho("ads disable"));
            assertTrue(Files.readString(ajustes).contains("Enabled: false"));
            assertEquals(List.of(), proxy.hecho("wait 30"));
        }
        try (Sesion proxy = Sesion.iniciar(carpeta)) {
            proxy.hecho("join Steve lobby ads.vip", "wait 3");
            assertEquals(List.of(), proxy.hecho("wait 30"));
            assertEquals(List.of("[console] [DS-Ads] DS-Ads has been enabled."), proxy.hecho("ads enable"));
            assertFalse(Files.readString(ajustes).contains("Enabled: false"));
            assertEquals(1, de(proxy.hecho("wait 10"), "Steve").stream().filter(l -> l.endsWith(" news")).count());
        }
    }

    @Test
    void completaSubcomandosAnunciosYJugadores() throws Exception {
        try (Sesion proxy = conAjustes()) {
            proxy.hecho("join Steve lobby", "join Alex survival");
            assertEquals(List.of("[console] tab: reload enable disable send"), proxy.hecho("tab ads "));
            assertEquals(List.of("[Steve] tab: Lobby Vip"), proxy.hecho("tab as Steve dsads send "));
            assertEquals(List.of("[console] tab: * Alex"), proxy.hecho("tab ads send Lobby a"));
            String todos = proxy.hecho("tab ads send Vip ").get(0);
            assertEquals(Set.of("*", "Steve", "Alex"), Set.of(todos.substring("[console] tab: ".length()).split(" ")));
        }
    }

    @Test
    void salirQuitaLaBarraYStopLasQuitaTodas() throws Exception {
        try (Sesion proxy = conAjustes()) {
            proxy.hecho("join Steve lobby", "join Alex lobby", "wait 3", "ads send Lobby Steve", "ads send Lobby Alex");
            assertEquals(List.of("[Steve] bossbar hidden: Lobby bar"), proxy.hecho("quit Steve"));
            List<String> cierre = proxy.detener();
            assertTrue(cierre.contains("[Alex] bossbar hidden: Lobby bar"), cierre::toString);
            assertTrue(cierre.contains("[INFO] [DS-Ads] DS-Ads (BungeeCord) disabled successfully."), cierre::toString);
        }
    }

    @Test
    void unArchivoDesactualizadoOIlegibleSeApartaYSeRestauraLaPlantilla() throws Exception {
        Files.createDirectories(datos());
        String viejo = "Config-Version: \"9.0\"\nPlugin-Configuration:\n  Enabled: true\n";
        Files.writeString(datos().resolve("Settings.yml"), viejo);
        try (Sesion proxy = Sesion.iniciar(carpeta)) {
            assertTrue(proxy.hecho().contains("[SEVERE] [DS-Ads] Detected version:  9.0"));
        }
        assertEquals(List.of(viejo), guardados(datos().resolve("Outdated")));
        assertEquals(plantilla(), Files.readString(datos().resolve("Settings.yml")));

        String roto = "Config-Version: [\"9.0.1\"\nMessages: {\n";
        Files.writeString(datos().resolve("Settings.yml"), roto);
        try (Sesion proxy = Sesion.iniciar(carpeta)) {
            List<String> salida = proxy.hecho();
            assertTrue(salida.contains("[SEVERE] [DS-Ads] The corrupted file was saved to the Error/ folder."), salida::toString);
            assertTrue(salida.contains("[INFO] [DS-Ads] DS-Ads v9.0.1"), salida::toString);
        }
        assertEquals(List.of(roto), guardados(datos().resolve("Error")));
        assertEquals(plantilla(), Files.readString(datos().resolve("Settings.yml")));
    }
}
