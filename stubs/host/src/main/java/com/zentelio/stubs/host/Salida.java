/*
 * Stand-in host code shared by the three stand-in servers (not part of any real server): the one
 * place where lines reach standard output, as plain text.
 */
package com.zentelio.stubs.host;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** Prints one line at a time, with ANSI escapes and legacy colour codes taken out. */
public final class Salida {

    private Salida() {}

    public static synchronized void linea(String texto) {
        System.out.println(texto.replaceAll("\033\\[[0-9;]*m", "").replaceAll("\u00a7[0-9a-fk-orx]", ""));
        System.out.flush();
    }

    /** What reaches a player, as {@code [name] canal: texto}. */
    public static void aJugador(String nombre, String canal, String texto) {
        linea("[" + nombre + "] " + canal + ": " + texto);
    }

    /** The id a server in offline mode gives a player name. */
    public static UUID uuid(String nombre) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + nombre).getBytes(StandardCharsets.UTF_8));
    }

    /** A logger whose records are printed as {@code [LEVEL] message}. */
    public static Logger logger(String nombre) {
        return logger(nombre, "");
    }

    /** A logger whose records are printed as {@code [LEVEL] <prefijo>message}. */
    public static Logger logger(String nombre, String prefijo) {
        Logger logger = Logger.getLogger(nombre);
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                String texto = r.getMessage();
                if (r.getParameters() != null && texto.contains("{0")) {
                    texto = java.text.MessageFormat.format(texto, r.getParameters());
                }
                linea("[" + r.getLevel() + "] " + prefijo + texto
                        + (r.getThrown() != null ? " (" + r.getThrown() + ")" : ""));
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        return logger;
    }
}
