/*
 * Test helper shared by the plug-in modules: starts a stand-in server the README's way
 * (java -jar <stand-in jar> <plug-in jar>, in a folder of its own), writes console lines to it and
 * reads the lines it prints. The jars come from the system properties host.jar and plugin.jar.
 */
package com.zentelio.stubs.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

public final class Sesion implements AutoCloseable {

    private static final String FIN = "\u0000end";

    private final Process proceso;
    private final Writer entrada;
    private final BlockingQueue<String> lineas = new LinkedBlockingQueue<>();
    private final List<String> todas = new ArrayList<>();

    private Sesion(Process proceso) {
        this.proceso = proceso;
        this.entrada = proceso.outputWriter(StandardCharsets.UTF_8);
        Thread lector = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(proceso.getInputStream(), StandardCharsets.UTF_8))) {
                String linea;
                while ((linea = r.readLine()) != null) lineas.add(linea);
            } catch (IOException ignorada) {
                // the process is gone
            }
            lineas.add(FIN);
        });
        lector.setDaemon(true);
        lector.start();
    }

    /** Starts the host with {@code ajustes} as the plug-in's Settings.yml in {@code datos}. */
    public static Sesion conAjustes(Path carpeta, Path datos, String ajustes, String... opciones) throws IOException {
        Files.createDirectories(datos);
        Files.writeString(datos.resolve("Settings.yml"), ajustes);
        return iniciar(carpeta, opciones);
    }

    public static Sesion iniciar(Path carpeta, String... opciones) throws IOException {
        List<String> comando = new ArrayList<>(List.of("java", "-jar", System.getProperty("host.jar"),
                System.getProperty("plugin.jar")));
        comando.addAll(List.of(opciones));
        return new Sesion(new ProcessBuilder(comando).directory(carpeta.toFile()).redirectErrorStream(true).start());
    }

    public Sesion enviar(String... comandos) throws IOException {
        for (String comando : comandos) entrada.write(comando + "\n");
        entrada.flush();
        return this;
    }

    /** The lines printed from the last call on, up to the first that contains {@code texto}. */
    public List<String> hasta(String texto) throws InterruptedException {
        List<String> leidas = new ArrayList<>();
        while (true) {
            String linea = lineas.poll(60, TimeUnit.SECONDS);
            if (linea == null || linea.equals(FIN)) {
                throw new AssertionError("never printed '" + texto + "'; printed:\n" + String.join("\n", todas));
            }
            todas.add(linea);
            leidas.add(linea);
            if (linea.contains(texto)) return leidas;
        }
    }

    /**
     * Sends the lines and returns what they printed: a completion of an unknown command follows
     * them, and its empty reply marks the end.
     */
    public List<String> hecho(String... comandos) throws IOException, InterruptedException {
        enviar(comandos);
        enviar("tab -");
        List<String> leidas = new ArrayList<>();
        do {
            leidas.addAll(hasta("[console] tab:"));
        } while (!leidas.get(leidas.size() - 1).strip().equals("[console] tab:"));
        return leidas.subList(0, leidas.size() - 1);
    }

    /** Sends stop and returns every line printed until the process ends. */
    public List<String> detener() throws IOException, InterruptedException {
        enviar("stop");
        entrada.close();
        List<String> leidas = new ArrayList<>();
        String linea;
        while ((linea = lineas.poll(60, TimeUnit.SECONDS)) != null && !linea.equals(FIN)) {
            todas.add(linea);
            leidas.add(linea);
        }
        proceso.waitFor(30, TimeUnit.SECONDS);
        return leidas;
    }

    /** The lines that reached one player. */
    public static List<String> de(List<String> lineas, String jugador) {
        return lineas.stream().filter(l -> l.startsWith("[" + jugador + "] ")).collect(Collectors.toList());
    }

    /** The plug-in jar's Settings.yml template. */
    public static String plantilla() throws IOException {
        try (ZipFile jar = new ZipFile(System.getProperty("plugin.jar"))) {
            return new String(jar.getInputStream(jar.getEntry("Settings.yml")).readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The contents of the files set aside in a folder. */
    public static List<String> guardados(Path carpeta) throws IOException {
        List<String> contenidos = new ArrayList<>();
        try (DirectoryStream<Path> archivos = Files.newDirectoryStream(carpeta)) {
            for (Path archivo : archivos) contenidos.add(Files.readString(archivo));
        }
        return contenidos;
    }

    @Override
    public void close() {
        proceso.destroyForcibly();
    }
}
