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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.ServerConnectedEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;

public final class BungeeStandIn implements Anfitrion {

    private final ProxyStandIn proxy;
    private final PluginManager plugins;
    private final Map<ProxiedPlayer, Jugadores.Jugador> estado = new ConcurrentHashMap<>();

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

    private ProxiedPlayer jugador(String nombre) {
        ProxiedPlayer jugador = proxy.getPlayer(nombre);
        if (jugador == null) throw new IllegalArgumentException("no player named " + nombre);
        return jugador;
    }

    private Jugadores.Jugador datos(ProxiedPlayer jugador) {
        return estado.get(jugador);
    }

    @Override
    public void entrar(String nombre, String servidor, List<String> permisos) {
        Jugadores.Jugador nuevo = new Jugadores.Jugador(nombre, permisos);
        estado.put(nuevo.jugador, nuevo);
        proxy.jugadores.put(nombre.toLowerCase(Locale.ROOT), nuevo.jugador);
        plugins.callEvent(new PostLoginEvent(nuevo.jugador, proxy.servidor(servidor), (evento, error) -> { }));
        mover(nombre, servidor);
    }

    @Override
    public void mover(String nombre, String servidor) {
        ProxiedPlayer jugador = jugador(nombre);
        datos(jugador).servidor = Jugadores.conexion(proxy.servidor(servidor));
        plugins.callEvent(new ServerConnectedEvent(jugador, jugador.getServer()));
    }

    @Override
    public void salir(String nombre) {
        ProxiedPlayer jugador = jugador(nombre);
        plugins.callEvent(new PlayerDisconnectEvent(jugador));
        proxy.jugadores.remove(nombre.toLowerCase(Locale.ROOT));
        estado.remove(jugador);
    }

    private CommandSender emisor(String nombre) {
        return nombre == null ? proxy.getConsole() : jugador(nombre);
    }

    @Override
    public void comando(String nombre, String linea) {
        String comando = linea.startsWith("/") ? linea.substring(1) : linea;
        if (!plugins.dispatchCommand(emisor(nombre), comando)) {
            Salida.linea("[host] unknown command: " + comando);
        }
    }

    @Override
    public List<String> completar(String nombre, String linea) {
        List<String> resultado = new ArrayList<>();
        plugins.dispatchCommand(emisor(nombre), linea.startsWith("/") ? linea.substring(1) : linea, resultado);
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
