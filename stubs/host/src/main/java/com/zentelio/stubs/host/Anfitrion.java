/*
 * Stand-in host code shared by the three stand-in servers (not part of any real server): what a
 * stand-in server does for each console line.
 */
package com.zentelio.stubs.host;

import java.util.List;

public interface Anfitrion {

    /** A player connects and lands on a server (a world on Spigot). */
    void entrar(String jugador, String destino, List<String> permisos);

    /** The player switches server (Spigot: changes world). */
    void mover(String jugador, String destino);

    void salir(String jugador);

    /** Runs a command line, without its leading slash; {@code jugador} null is the console. */
    void comando(String jugador, String linea);

    /** The completions offered for the last word of the line. */
    List<String> completar(String jugador, String linea);

    /** Disables the plug-in. */
    void detener();
}
