/*
 * Stand-in for the BungeeCord proxy (the real one is not served): the ProxyServer of
 * bungeecord-api, with the members a plug-in calls. Players live in memory; the scheduler runs on
 * the stand-in clock.
 */
package com.zentelio.stubs.bungeecord;

import com.google.gson.Gson;
import com.zentelio.stubs.host.Reloj;
import com.zentelio.stubs.host.Salida;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

final class ProxyStandIn extends net.md_5.bungee.api.ProxyServer {

    /** BungeeCord's own field of this name; Adventure's Bungee platform adds its adapters to it. */
    @SuppressWarnings("unused")
    private final Gson gson = new Gson();

    final Reloj reloj = new Reloj();
    final Map<String, Jugadores.Jugador> jugadores = new ConcurrentHashMap<>();
    final Map<String, ServerInfo> servidores = new ConcurrentHashMap<>();
    private final Logger logger = Salida.logger("BungeeCord");
    private final CommandSender consola = new ConsolaStandIn();
    private final TaskScheduler programador = new ProgramadorStandIn(reloj);
    private final PluginManager pluginManager;

    ProxyStandIn() {
        setInstance(this);
        pluginManager = new PluginManager(this);
    }

    /**
     * Any name is accepted, and a server exists only once a player has been put on it. getServers
     * and getServerInfo therefore know only those servers, while a proxy lists the servers from
     * its config.yml.
     */
    ServerInfo servidor(String nombre) {
        return servidores.computeIfAbsent(nombre, n -> Jugadores.servidor(this, n));
    }

    @Override public String getName() { return "BungeeCord (stand-in)"; }
    @Override public String getVersion() { return "stand-in"; }
    @Override public Logger getLogger() { return logger; }
    @Override public Collection<ProxiedPlayer> getPlayers() { return jugadores.values().stream().map(j -> j.jugador).toList(); }

    @Override public ProxiedPlayer getPlayer(String nombre) {
        Jugadores.Jugador jugador = jugadores.get(nombre.toLowerCase(Locale.ROOT));
        return jugador == null ? null : jugador.jugador;
    }

    @Override public ProxiedPlayer getPlayer(UUID uuid) {
        return jugadores.values().stream().filter(j -> j.uuid.equals(uuid)).map(j -> j.jugador).findFirst().orElse(null);
    }

    @Override public Map<String, ServerInfo> getServers() { return servidores; }
    @Override public ServerInfo getServerInfo(String nombre) { return servidores.get(nombre); }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public CommandSender getConsole() { return consola; }
    @Override public File getPluginsFolder() { return new File("plugins"); }
    @Override public TaskScheduler getScheduler() { return programador; }
    @Override public int getOnlineCount() { return jugadores.size(); }
    @Override public Collection<String> getDisabledCommands() { return List.of(); }
    @Override public Title createTitle() { return new TituloStandIn(); }

    /** The defaults of a fresh config.yml, for the settings the proxy itself reads. */
    @Override public ProxyConfig getConfig() {
        // Only isLogCommands answers, with false; any other setting throws, where a proxy reads
        // each one from config.yml.
        return Jugadores.crear(ProxyConfig.class, (m, a) -> switch (m) {
            case "isLogCommands" -> false;
            default -> throw sinUso();
        }, "config.yml");
    }

    // ── Not used by the plug-in ───────────────────────────────────

    @Override public String getTranslation(String name, Object... args) { throw sinUso(); }
    /**
     * From here on each member throws UnsupportedOperationException instead of doing the proxy's
     * work. For example, broadcast sends nothing and stop does not shut anything down.
     */
    @Override public ConfigurationAdapter getConfigurationAdapter() { throw sinUso(); }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw sinUso(); }
    @Override public ReconnectHandler getReconnectHandler() { throw sinUso(); }
    @Override public void setReconnectHandler(ReconnectHandler handler) { throw sinUso(); }
    @Override public void stop() { throw sinUso(); }
    @Override public void stop(String reason) { throw sinUso(); }
    @Override public void registerChannel(String channel) { throw sinUso(); }
    @Override public void unregisterChannel(String channel) { throw sinUso(); }
    @Override public Collection<String> getChannels() { throw sinUso(); }
    @Override public String getGameVersion() { throw sinUso(); }
    @Override public int getProtocolVersion() { throw sinUso(); }
    @Override public ServerInfo constructServerInfo(String n, InetSocketAddress a, String m, boolean r) { throw sinUso(); }
    @Override public ServerInfo constructServerInfo(String n, SocketAddress a, String m, boolean r) { throw sinUso(); }
    @Override public void broadcast(String message) { throw sinUso(); }
    @Override public void broadcast(BaseComponent... message) { throw sinUso(); }
    @Override public void broadcast(BaseComponent message) { throw sinUso(); }
    @Override public Collection<ProxiedPlayer> matchPlayer(String match) { throw sinUso(); }
    @Override public Unsafe unsafe() { throw sinUso(); }

    static UnsupportedOperationException sinUso() {
        return new UnsupportedOperationException("not offered by the stand-in proxy");
    }
}
