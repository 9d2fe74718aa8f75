/*
 * Stand-in host code shared by the three stand-in servers (not part of any real server): reads the
 * console lines of standard input and hands each to the stand-in server.
 */
package com.zentelio.stubs.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Reads console lines from the input, skipping blank and # lines, and stops at stop or end of
 * input. It dispatches each line by its first word to the host or the clock. It waits for
 * asynchronous tasks after every line and after the host is disabled.
 */
public final class Consola {

    private Consola() {}

    public static void ejecutar(Anfitrion host, Reloj reloj, InputStream entrada) throws IOException {
        reloj.esperarAsincronas();
        BufferedReader lector = new BufferedReader(new InputStreamReader(entrada, StandardCharsets.UTF_8));
        String linea;
        while ((linea = lector.readLine()) != null) {
            linea = linea.stripLeading();
            if (linea.isBlank() || linea.startsWith("#")) continue;
            if (linea.strip().equals("stop")) break;
            try {
                procesar(host, reloj, linea);
            } catch (RuntimeException e) {
                Salida.linea("[host] " + linea.strip() + ": " + e);
            }
            reloj.esperarAsincronas();
        }
        host.detener();
        reloj.esperarAsincronas();
    }

    private static void procesar(Anfitrion host, Reloj reloj, String linea) {
        String[] partes = linea.strip().split("\\s+");
        switch (partes[0]) {
            case "join" -> host.entrar(partes[1], partes[2], List.of(Arrays.copyOfRange(partes, 3, partes.length)));
            case "move" -> host.mover(partes[1], partes[2]);
            case "quit" -> host.salir(partes[1]);
            case "wait" -> reloj.avanzar(Math.round(Double.parseDouble(partes[1]) * 1000));
            case "as" -> host.comando(partes[1], sinBarra(resto(linea, 2)));
            case "tab" -> {
                String jugador = partes.length > 2 && partes[1].equals("as") ? partes[2] : null;
                String comando = resto(linea, jugador == null ? 1 : 3);
                Salida.linea("[" + (jugador == null ? "console" : jugador) + "] tab: "
                        + String.join(" ", host.completar(jugador, sinBarra(comando))));
            }
            default -> host.comando(null, sinBarra(linea.strip()));
        }
    }

    /** A command line without the slash a player may type before it. */
    private static String sinBarra(String comando) {
        return comando.startsWith("/") ? comando.substring(1) : comando;
    }

    /** The line after its first {@code palabras} words, trailing spaces kept. */
    private static String resto(String linea, int palabras) {
        String texto = linea;
        for (int i = 0; i < palabras; i++) {
            texto = texto.stripLeading();
            int espacio = texto.indexOf(' ');
            texto = espacio < 0 ? "" : texto.substring(espacio + 1);
        }
        return texto.stripLeading();
    }
}
