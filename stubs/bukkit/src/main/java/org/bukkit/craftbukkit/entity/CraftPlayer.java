/*
 * Stand-in for a Spigot/Paper server's player (the game is not rebuilt), under the class name that
 * Adventure's Bukkit platform looks for: chat, sounds and permissions, and getHandle for the
 * packets Adventure sends. What reaches the player is printed as "[name] chat: ...",
 * "[name] sound: ...".
 */
package org.bukkit.craftbukkit.entity;

import com.zentelio.stubs.host.Salida;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;

public final class CraftPlayer implements Player {

    private final Server server;
    private final String nombre;
    private final UUID uuid;
    private final Set<String> permisos;
    private final ServerPlayer handle;
    private volatile World mundo;

    public CraftPlayer(Server server, String nombre, Collection<String> permisos, World mundo) {
        this.server = server;
        this.nombre = nombre;
        this.uuid = Salida.uuid(nombre);
        this.permisos = Set.copyOf(permisos);
        this.mundo = mundo;
        this.handle = new ServerPlayer(nombre);
    }

    public ServerPlayer getHandle() { return handle; }

    public void setWorld(World mundo) { this.mundo = mundo; }

    @Override public String getName() { return nombre; }
    @Override public String getDisplayName() { return nombre; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public Server getServer() { return server; }
    @Override public World getWorld() { return mundo; }
    @Override public Location getLocation() { return new Location(mundo); }
    @Override public String getLocale() { return "en_us"; }
    @Override public boolean hasPermission(String name) { return permisos.contains(name); }
    @Override public boolean isPermissionSet(String name) { return permisos.contains(name); }
    @Override public void sendMessage(String message) { Salida.aJugador(nombre, "chat", message); }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        Salida.aJugador(nombre, "sound", sound.name());
    }

    @Override public String toString() { return "CraftPlayer{name=" + nombre + "}"; }
}
