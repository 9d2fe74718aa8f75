/*
 * Stand-in for a Spigot/Paper server (not served; the game is not rebuilt): loads the plug-in jar
 * named on the command line from its plugin.yml, keeps its data folder at plugins/<name>/, takes
 * the console lines of the README on standard input and prints what players and the console
 * receive.
 *
 *   java -jar bukkit-stub.jar <plug-in jar> [--latest <version>]
 */
package com.zentelio.stubs.bukkit;

import com.zentelio.stubs.host.Anfitrion;
import com.zentelio.stubs.host.Consola;
import com.zentelio.stubs.host.Reloj;
import com.zentelio.stubs.host.ServicioActualizaciones;

import java.io.File;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

public final class BukkitStandIn implements Anfitrion {

    private final CraftServer server;
    private final JavaPlugin plugin;

    private BukkitStandIn(CraftServer server, JavaPlugin plugin) {
        this.server = server;
        this.plugin = plugin;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java -jar bukkit-stub.jar <plug-in jar> [--latest <version>]");
            System.exit(2);
        }
        Reloj reloj = new Reloj();
        CraftServer server = new CraftServer(reloj);
        Bukkit.setServer(server);
        // onLoad is never called, while Bukkit calls it on each plug-in before enabling it.
        JavaPlugin plugin = JavaPluginLoader.loadPlugin(server, new File(args[0]), new File("plugins"));
        server.getPluginManager().addPlugin(plugin);
        ServicioActualizaciones.iniciar(ServicioActualizaciones.ultima(args, plugin.getDescription().getVersion()));

        server.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        plugin.getDescription().getCommands().keySet().forEach(c -> server.registrar(plugin.getCommand(c)));
        plugin.onEnable();

        Consola.ejecutar(new BukkitStandIn(server, plugin), reloj, System.in);
        System.exit(0);
    }

    private CraftPlayer jugador(String nombre) {
        // Bukkit's getPlayer can match a name prefix, so the check below accepts only a name that
        // matches in full, ignoring case.
        CraftPlayer jugador = (CraftPlayer) server.getPlayer(nombre);
        if (jugador == null || !jugador.getName().equalsIgnoreCase(nombre)) {
            throw new IllegalArgumentException("no player named " + nombre);
        }
        return jugador;
    }

    @Override
    public void entrar(String nombre, String mundo, List<String> permisos) {
        CraftPlayer jugador = new CraftPlayer(server, nombre, permisos, server.mundo(mundo));
        server.conectar(jugador);
        PlayerJoinEvent evento = new PlayerJoinEvent(jugador, "\u00a7e" + nombre + " joined the game");
        server.getPluginManager().callEvent(evento);
        if (evento.getJoinMessage() != null) server.difundir(evento.getJoinMessage());
    }

    @Override
    public void mover(String nombre, String mundo) {
        jugador(nombre).setWorld(server.mundo(mundo));
    }

    @Override
    public void salir(String nombre) {
        CraftPlayer jugador = jugador(nombre);
        PlayerQuitEvent evento = new PlayerQuitEvent(jugador, "\u00a7e" + nombre + " left the game");
        server.getPluginManager().callEvent(evento);
        server.desconectar(jugador);
        if (evento.getQuitMessage() != null) server.difundir(evento.getQuitMessage());
    }

    private CommandSender emisor(String nombre) {
        return nombre == null ? server.getConsoleSender() : jugador(nombre);
    }

    @Override
    public void comando(String nombre, String linea) {
        CommandSender emisor = emisor(nombre);
        if (!server.despachar(emisor, linea)) {
            emisor.sendMessage("Unknown command. Type \"/help\" for help.");
        }
    }

    @Override
    public List<String> completar(String nombre, String linea) {
        return server.completar(emisor(nombre), linea);
    }

    @Override
    public void detener() {
        server.getLogger().info("Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        // onDisable is called directly instead of through the plugin manager, so the plug-in is
        // not marked as disabled, unlike Bukkit's disablePlugin.
        plugin.onDisable();
        server.getPluginManager().unregisterAll(plugin);
        server.getScheduler().cancelTasks(plugin);
    }
}
