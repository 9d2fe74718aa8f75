/*
 * Stand-in for a BungeeCord proxy (the real one is not served): loads the plug-in jar named on the
 * command line through bungeecord-api's own PluginManager (detectPlugins, loadPlugins,
 * enablePlugins), keeps its data folder at plugins/<name>/, takes the console lines of the README
 * on standard input and prints what players and the console receive.
 *
 *   java -jar bungeecord-stub.jar <plug-in jar> [--latest <version>]
 */
package com.zentelio.stubs.bungeecord;

import com.zentelio.stubs.host.Anfitrion;
import com.zentelio.stubs.host.Consola;
import com.zentelio.stubs.host.Salida;
import com.zentelio.stubs.host.ServicioActualizaciones;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.ServerConnectedEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;

public final class BungeeStandIn implements Anfitrion {

    private final ProxyStandIn proxy;
    private final PluginManager plugins;

    private BungeeStandIn(ProxyStandIn proxy) {
        this.proxy = proxy;
        this.plugins = proxy.getPluginManager();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java -jar bungeecord-stub.jar <plug-in jar> [--latest <version>]");
            System.exit(2);
        }
        ProxyStandIn proxy = new ProxyStandIn();
        // detectPlugins reads a folder: the jar gets one of its own.
        Path carpeta = Files.createTempDirectory("stand-in-plugins");
        Path jar = Files.copy(Path.of(args[0]), carpeta.resolve(Path.of(args[0]).getFileName()));
        jar.toFile().deleteOnExit();
        carpeta.toFile().deleteOnExit();
        new File("plugins").mkdirs();

        PluginManager plugins = proxy.getPluginManager();
        plugins.detectPlugins(carpeta.toFile());
        plugins.loadPlugins();
        String version = plugins.getPlugins().stream().findFirst()
                .map(p -> p.getDescription().getVersion()).orElse("");
        ServicioActualizaciones.iniciar(ServicioActualizaciones.ultima(args, version));
        plugins.enablePlugins();

        Consola.ejecutar(new BungeeStandIn(proxy), proxy.reloj, System.in);
        System.exit(0);
    }

    private Jugadores.Jugador jugador(String nombre) {
        Jugadores.Jugador jugador = proxy.jugadores.get(nombre.toLowerCase(Locale.ROOT));
        if (jugador == null) throw new IllegalArgumentException("no player named " + nombre);
        return jugador;
    }

    @Override
    public void entrar(String nombre, String servidor, List<String> permisos) {
        Jugadores.Jugador nuevo = new Jugadores.Jugador(nombre, permisos);
        proxy.jugadores.put(nombre.toLowerCase(Locale.ROOT), nuevo);
        // On a join this stub fires only PostLoginEvent and then ServerConnectedEvent. A proxy
        // also fires ServerConnectEvent, which listeners can cancel or redirect, and that step is
        // skipped here.
        plugins.callEvent(new PostLoginEvent(nuevo.jugador, proxy.servidor(servidor), (evento, error) -> { }));
        mover(nombre, servidor);
    }

    @Override
    public void mover(String nombre, String servidor) {
        Jugadores.Jugador jugador = jugador(nombre);
        // A move fires no ServerConnectEvent or ServerSwitchEvent, so listeners for those never
        // run. The new server is set before ServerConnectedEvent is called.
        jugador.servidor = Jugadores.conexion(proxy.servidor(servidor));
        plugins.callEvent(new ServerConnectedEvent(jugador.jugador, jugador.servidor));
    }

    @Override
    public void salir(String nombre) {
        // Only PlayerDisconnectEvent runs here, with the player still listed until it returns. A
        // proxy also fires ServerDisconnectEvent for the backend the player leaves.
        plugins.callEvent(new PlayerDisconnectEvent(jugador(nombre).jugador));
        proxy.jugadores.remove(nombre.toLowerCase(Locale.ROOT));
    }

    private CommandSender emisor(String nombre) {
        return nombre == null ? proxy.getConsole() : jugador(nombre).jugador;
    }

    @Override
    public void comando(String nombre, String linea) {
        if (!plugins.dispatchCommand(emisor(nombre), linea)) {
            Salida.linea("[host] unknown command: " + linea);
        }
    }

    @Override
    public List<String> completar(String nombre, String linea) {
        List<String> resultado = new ArrayList<>();
        plugins.dispatchCommand(emisor(nombre), linea, resultado);
        return resultado;
    }

    @Override
    public void detener() {
        // As the proxy does on shutdown: each plug-in is disabled, then loses its listeners and tasks.
        for (Plugin plugin : List.copyOf(plugins.getPlugins())) {
            Salida.linea("[INFO] Disabling plugin " + plugin.getDescription().getName());
            try {
                plugin.onDisable();
            } catch (RuntimeException e) {
                Salida.linea("[SEVERE] Exception disabling plugin " + plugin.getDescription().getName() + ": " + e);
            }
            plugins.unregisterListeners(plugin);
            plugins.unregisterCommands(plugin);
            proxy.getScheduler().cancel(plugin);
        }
    }
}
