/*
 * Stand-in for a Velocity proxy (not served): loads the plug-in jar named on the command line from
 * its velocity-plugin.json, builds the main class through its @Inject constructor with Guice (the
 * proxy, an SLF4J logger named after the plug-in, the data folder plugins/<id>), registers it for
 * its @Subscribe methods, fires ProxyInitializeEvent, takes the console lines of the README on
 * standard input and, on stop, fires ProxyShutdownEvent.
 *
 *   java -jar velocity-stub.jar <plug-in jar> [--latest <version>]
 */
package com.zentelio.stubs.velocity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.event.connection.DisconnectEvent;
import com.velocitypowered.api.event.player.ServerPostConnectEvent;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.server.ServerInfo;
import com.zentelio.stubs.host.Anfitrion;
import com.zentelio.stubs.host.Consola;
import com.zentelio.stubs.host.Salida;
import com.zentelio.stubs.host.ServicioActualizaciones;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.jar.JarFile;

import net.kyori.adventure.text.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VelocityStandIn implements Anfitrion {

    /** Kept so the configured java.util.logging logger behind SLF4J is not collected. */
    private static java.util.logging.Logger registro;

    private final ProxyStandIn proxy;
    private final CommandSource consola = new ConsolaStandIn();

    private VelocityStandIn(ProxyStandIn proxy) {
        this.proxy = proxy;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java -jar velocity-stub.jar <plug-in jar> [--latest <version>]");
            System.exit(2);
        }
        File jar = new File(args[0]);
        JsonObject descripcion;
        try (JarFile archivo = new JarFile(jar)) {
            descripcion = JsonParser.parseReader(new InputStreamReader(
                    archivo.getInputStream(archivo.getEntry("velocity-plugin.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String id = descripcion.get("id").getAsString();
        registro = Salida.logger(id, "[" + id + "] ");
        Salida.linea("[INFO] Loaded plugin " + id + " " + descripcion.get("version").getAsString());
        ServicioActualizaciones.iniciar(ServicioActualizaciones.ultima(args, descripcion.get("version").getAsString()));

        ProxyStandIn proxy = new ProxyStandIn();
        Path datos = Path.of("plugins", id);
        Logger logger = LoggerFactory.getLogger(id);
        URLClassLoader cargador = new URLClassLoader(new URL[] {jar.toURI().toURL()}, VelocityStandIn.class.getClassLoader());
        Class<?> principal = Class.forName(descripcion.get("main").getAsString(), true, cargador);
        // Only ProxyServer, the SLF4J Logger and the @DataDirectory Path are bound, so a main
        // class whose constructor also asks for something Velocity injects, such as its
        // PluginContainer, cannot be built here.
        Object plugin = Guice.createInjector(new AbstractModule() {
            @Override protected void configure() {
                bind(ProxyServer.class).toInstance(proxy);
                bind(Logger.class).toInstance(logger);
                bind(Path.class).annotatedWith(DataDirectory.class).toInstance(datos);
            }
        }).getInstance(principal);
        proxy.register(plugin, plugin);
        proxy.disparar(new ProxyInitializeEvent());

        Consola.ejecutar(new VelocityStandIn(proxy), proxy.reloj, System.in);
        System.exit(0);
    }

    private JugadorStandIn jugador(String nombre) {
        return (JugadorStandIn) proxy.getPlayer(nombre)
                .orElseThrow(() -> new IllegalArgumentException("no player named " + nombre));
    }

    @Override
    public void entrar(String nombre, String servidor, List<String> permisos) {
        proxy.jugadores.put(nombre.toLowerCase(Locale.ROOT), new JugadorStandIn(nombre, permisos));
        mover(nombre, servidor);
    }

    /**
     * Each join or move fires only ServerPostConnectEvent, while Velocity also fires login and
     * server pre-connect and connected events first, which listeners never receive here.
     */
    @Override
    public void mover(String nombre, String servidor) {
        JugadorStandIn jugador = jugador(nombre);
        ServerInfo anterior = jugador.servidor;
        jugador.servidor = new ServerInfo(servidor);
        proxy.disparar(new ServerPostConnectEvent(jugador, anterior == null ? null : () -> anterior));
    }

    @Override
    public void salir(String nombre) {
        JugadorStandIn jugador = jugador(nombre);
        proxy.disparar(new DisconnectEvent(jugador));
        proxy.jugadores.remove(nombre.toLowerCase(Locale.ROOT));
    }

    private CommandSource fuente(String nombre) {
        return nombre == null ? consola : jugador(nombre);
    }

    @Override
    public void comando(String nombre, String linea) {
        CommandSource fuente = fuente(nombre);
        // An unregistered command just gets this reply, while Velocity forwards a player's unknown
        // command to the backend server.
        if (!proxy.ejecutar(fuente, linea)) {
            fuente.sendMessage(Component.text("Unknown command."));
        }
    }

    @Override
    public List<String> completar(String nombre, String linea) {
        return proxy.sugerir(fuente(nombre), linea);
    }

    @Override
    public void detener() {
        Salida.linea("[INFO] Shutting down the proxy...");
        proxy.disparar(new ProxyShutdownEvent());
    }
}
