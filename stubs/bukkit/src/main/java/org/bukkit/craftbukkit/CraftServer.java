/*
 * Stand-in for a Spigot/Paper server (not served; the game is not rebuilt): the Server of the
 * Bukkit API, under the class name that Adventure's Bukkit platform looks for. Players and worlds
 * live in memory, the scheduler runs on the stand-in clock, commands come from plugin.yml.
 */
package org.bukkit.craftbukkit;

import com.zentelio.stubs.bukkit.BarraStandIn;
import com.zentelio.stubs.bukkit.ConsolaStandIn;
import com.zentelio.stubs.host.Reloj;
import com.zentelio.stubs.host.Salida;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.UnsafeValues;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class CraftServer implements org.bukkit.Server {

    private final Logger logger = Salida.logger("Minecraft");
    private final ConsoleCommandSender consola = new ConsolaStandIn(this);
    private final SimplePluginManager pluginManager = new SimplePluginManager();
    private final BukkitScheduler scheduler;
    private final Map<String, CraftPlayer> jugadores = new LinkedHashMap<>();
    private final Map<String, World> mundos = new LinkedHashMap<>();
    private final Map<String, PluginCommand> comandos = new LinkedHashMap<>();

    public CraftServer(Reloj reloj) {
        this.scheduler = new BukkitScheduler(reloj);
    }

    public World mundo(String nombre) {
        return mundos.computeIfAbsent(nombre, n -> () -> n);
    }

    public void conectar(CraftPlayer jugador) {
        jugadores.put(jugador.getName().toLowerCase(Locale.ROOT), jugador);
    }

    public void desconectar(CraftPlayer jugador) {
        jugadores.remove(jugador.getName().toLowerCase(Locale.ROOT));
    }

    /** A message to every player and the log, as join and quit messages go. */
    public void difundir(String mensaje) {
        jugadores.values().forEach(j -> j.sendMessage(mensaje));
        logger.info(mensaje);
    }

    public void registrar(PluginCommand comando) {
        comandos.put(comando.getName(), comando);
        comando.getAliases().forEach(alias -> comandos.putIfAbsent(alias, comando));
    }

    /** Runs a command line; false when no command has that label. */
    public boolean despachar(CommandSender emisor, String linea) {
        String[] partes = linea.strip().split(" +");
        PluginCommand comando = comandos.get(partes[0].toLowerCase(Locale.ROOT));
        if (comando == null) return false;
        try {
            // The executor's result is ignored and no permission is tested first, while Bukkit
            // checks the command's permission and sends the usage text when the executor returns
            // false.
            comando.getExecutor().onCommand(emisor, comando, partes[0], Arrays.copyOfRange(partes, 1, partes.length));
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + linea + "' in plugin "
                    + comando.getPlugin().getName(), e);
            emisor.sendMessage("An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    /** The completions for the last word of a command line. */
    public List<String> completar(CommandSender emisor, String linea) {
        String[] partes = linea.split(" ", -1);
        if (partes.length == 1) {
            return comandos.keySet().stream().filter(c -> c.startsWith(partes[0].toLowerCase(Locale.ROOT))).toList();
        }
        PluginCommand comando = comandos.get(partes[0].toLowerCase(Locale.ROOT));
        if (comando == null || comando.getTabCompleter() == null) return List.of();
        List<String> opciones = comando.getTabCompleter()
                .onTabComplete(emisor, comando, partes[0], Arrays.copyOfRange(partes, 1, partes.length));
        return opciones == null ? List.of() : opciones;
    }

    @Override public Logger getLogger() { return logger; }
    @Override public ConsoleCommandSender getConsoleSender() { return consola; }
    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(jugadores.values()); }
    @Override public SimplePluginManager getPluginManager() { return pluginManager; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    /**
     * The data version is fixed at 4189 here, while Bukkit reports that of the game it runs.
     */
    @Override public UnsafeValues getUnsafe() { return () -> 4189; }

    @Override
    public Player getPlayer(String name) {
        String buscado = name.toLowerCase(Locale.ROOT);
        CraftPlayer exacto = jugadores.get(buscado);
        if (exacto != null) return exacto;
        // A prefix match takes the player who joined first, while Bukkit takes the name closest in
        // length: with Alexander and then Alex2 online, "Ale" gives Alexander here but Alex2 on
        // Bukkit.
        return jugadores.values().stream().filter(j -> j.getName().toLowerCase(Locale.ROOT).startsWith(buscado))
                .findFirst().orElse(null);
    }

    @Override
    public Player getPlayer(UUID id) {
        return jugadores.values().stream().filter(j -> j.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        // The flags are dropped here, while Bukkit gives them to the new bar.
        return new BarraStandIn(title, color, style);
    }
}
