/*
 * Stand-in for the BungeeCord proxy's connections: players, their backend server and the server
 * info, built as java.lang.reflect.Proxy objects that answer the members a plug-in calls and
 * refuse the rest. What reaches a player is printed as "[name] chat: ...", "[name] actionbar: ...",
 * "[name] title: ...", "[name] bossbar shown: ..." and "[name] bossbar hidden: ...".
 */
package com.zentelio.stubs.bungeecord;

import com.zentelio.stubs.host.Salida;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.Connection;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.protocol.ProtocolConstants;
import net.md_5.bungee.protocol.packet.BossBar;

final class Jugadores {

    /** Boss bar colours and divisions by their protocol index. */
    private static final String[] COLORES = {"PINK", "BLUE", "RED", "GREEN", "YELLOW", "PURPLE", "WHITE"};
    private static final String[] ESTILOS = {"PROGRESS", "NOTCHED_6", "NOTCHED_10", "NOTCHED_12", "NOTCHED_20"};

    /** The protocol of a current client. */
    private static final int PROTOCOLO = ProtocolConstants.SUPPORTED_VERSION_IDS
            .get(ProtocolConstants.SUPPORTED_VERSION_IDS.size() - 1);

    private Jugadores() {}

    /** One player: its name, permissions, current server and shown boss bars. */
    static final class Jugador {
        final String nombre;
        final UUID uuid;
        final Set<String> permisos;
        final Map<UUID, String> barras = new ConcurrentHashMap<>();
        volatile Server servidor;
        final ProxiedPlayer jugador;

        Jugador(String nombre, Collection<String> permisos) {
            this.nombre = nombre;
            this.uuid = Salida.uuid(nombre);
            this.permisos = Set.copyOf(permisos);
            this.jugador = crear(ProxiedPlayer.class, this::responder, nombre);
        }

        private void imprimir(String canal, String texto) {
            Salida.aJugador(nombre, canal, texto);
        }

        private Object responder(String metodo, Object[] a) {
            switch (metodo) {
                case "getName", "getDisplayName" -> { return nombre; }
                case "getUniqueId" -> { return uuid; }
                // Permission is plain membership in the set given at join. The group and default
                // permissions a proxy reads from config.yml play no part.
                case "hasPermission" -> { return permisos.contains((String) a[0]); }
                case "getPermissions" -> { return permisos; }
                case "getServer" -> { return servidor; }
                // This stays true even after the player has quit, unlike a real connection.
                case "isConnected" -> { return true; }
                // Every player reports Locale.US. A proxy gives the locale the client sent in its
                // settings, and null before those arrive.
                case "getLocale" -> { return Locale.US; }
                case "getPendingConnection" -> {
                    return crear(PendingConnection.class, (m, x) -> switch (m) {
                        case "getVersion" -> PROTOCOLO;
                        case "getName" -> nombre;
                        case "getUniqueId" -> uuid;
                        default -> null;
                    }, nombre);
                }
                case "unsafe" -> { return crear(Connection.Unsafe.class, (m, x) -> paquete(x[0]), nombre); }
                case "sendMessage", "sendMessages" -> {
                    Object ultimo = a[a.length - 1];
                    String texto = ultimo instanceof BaseComponent[] partes ? BaseComponent.toPlainText(partes)
                            : ultimo instanceof BaseComponent parte ? parte.toPlainText()
                            : ultimo instanceof String[] lineas ? String.join("\n", lineas) : String.valueOf(ultimo);
                    imprimir(a[0] == ChatMessageType.ACTION_BAR ? "actionbar" : "chat", texto);
                    return null;
                }
                case "sendTitle" -> {
                    TituloStandIn t = (TituloStandIn) a[0];
                    if (t.borrar) imprimir("title", "cleared");
                    else imprimir("title", BaseComponent.toPlainText(t.titulo) + " | "
                            + BaseComponent.toPlainText(t.subtitulo)
                            + " (" + t.entrada + "/" + t.estancia + "/" + t.salida + ")");
                    return null;
                }
                // Any member not listed above throws UnsupportedOperationException, where a real
                // player would answer it.
                default -> throw new UnsupportedOperationException("ProxiedPlayer." + metodo
                        + " is not offered by the stand-in proxy");
            }
        }

        private Object paquete(Object paquete) {
            // Packets sent through unsafe() are not forwarded anywhere. A boss bar add or remove
            // is printed, and every other packet, including boss bar updates to title, progress or
            // style, is silently dropped.
            if (paquete instanceof BossBar barra) {
                if (barra.getAction() == 0) {
                    String texto = barra.getTitle() == null ? "" : barra.getTitle().toPlainText();
                    barras.put(barra.getUuid(), texto);
                    imprimir("bossbar shown", texto + " " + COLORES[barra.getColor()] + " " + ESTILOS[barra.getDivision()]);
                } else if (barra.getAction() == 1 && barras.containsKey(barra.getUuid())) {
                    imprimir("bossbar hidden", barras.remove(barra.getUuid()));
                }
            }
            return null;
        }
    }

    static ServerInfo servidor(ProxyStandIn proxy, String nombre) {
        return crear(ServerInfo.class, (m, a) -> switch (m) {
            case "getName" -> nombre;
            case "getPlayers" -> proxy.getPlayers().stream()
                    .filter(j -> j.getServer() != null && j.getServer().getInfo().getName().equals(nombre)).toList();
            default -> throw new UnsupportedOperationException("ServerInfo." + m + " is not offered by the stand-in proxy");
        }, nombre);
    }

    static Server conexion(ServerInfo info) {
        return crear(Server.class, (m, a) -> switch (m) {
            case "getInfo" -> info;
            case "isConnected" -> true;
            default -> throw new UnsupportedOperationException("Server." + m + " is not offered by the stand-in proxy");
        }, info.getName());
    }

    interface Respuesta {
        Object responder(String metodo, Object[] argumentos);
    }

    static <T> T crear(Class<T> tipo, Respuesta respuesta, String nombre) {
        InvocationHandler manejador = (self, metodo, args) -> switch (metodo.getName()) {
            case "equals" -> self == args[0];
            case "hashCode" -> System.identityHashCode(self);
            case "toString" -> nombre;
            default -> respuesta.responder(metodo.getName(), args == null ? new Object[0] : args);
        };
        return tipo.cast(Proxy.newProxyInstance(Jugadores.class.getClassLoader(), new Class<?>[] {tipo}, manejador));
    }
}
