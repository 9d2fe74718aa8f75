/*
 * Stand-in host code shared by the three stand-in servers: a stand-in for SpigotMC's update API
 * (https://api.spigotmc.org/legacy/update.php), answered on this machine. https addresses of that
 * host are sent to a local HTTP server that replies with the version given by --latest; any other
 * https address is refused, so nothing leaves this machine.
 */
package com.zentelio.stubs.host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

public final class ServicioActualizaciones {

    private ServicioActualizaciones() {}

    public static void iniciar(String version) throws IOException {
        HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        servidor.createContext("/legacy/update.php", intercambio -> {
            byte[] cuerpo = version.getBytes(StandardCharsets.UTF_8);
            intercambio.sendResponseHeaders(200, cuerpo.length);
            try (OutputStream salida = intercambio.getResponseBody()) {
                salida.write(cuerpo);
            }
        });
        servidor.start();
        int puerto = servidor.getAddress().getPort();
        URLStreamHandler https = new URLStreamHandler() {
            @Override protected URLConnection openConnection(URL url) throws IOException {
                if (!"api.spigotmc.org".equals(url.getHost())) {
                    throw new IOException("the stand-in host reaches no address beyond this machine: " + url);
                }
                return new URL("http", "127.0.0.1", puerto, url.getFile()).openConnection();
            }
        };
        URL.setURLStreamHandlerFactory(protocolo -> "https".equals(protocolo) ? https : null);
    }

    /** The value of {@code --latest}, or {@code porDefecto}. */
    public static String ultima(String[] args, String porDefecto) {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--latest")) return args[i + 1];
        }
        return porDefecto;
    }
}
