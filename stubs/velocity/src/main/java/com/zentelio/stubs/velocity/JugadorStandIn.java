/*
 * Stand-in for a Velocity player (the proxy is not served): a real Adventure audience that prints
 * what reaches it as "[name] chat: ...", "[name] actionbar: ...", "[name] title: ...",
 * "[name] bossbar shown: ..." and "[name] bossbar hidden: ...".
 */
package com.zentelio.stubs.velocity;

import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.server.ServerInfo;
import com.zentelio.stubs.host.Salida;

import java.time.Duration;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;

/**
 * Only chat, action bar, title and boss bar calls are overridden, so other audience calls such as
 * sounds reach Adventure's default no-op methods; Velocity sends those to the client.
 */
final class JugadorStandIn implements Player {

    private final String nombre;
    private final UUID uuid;
    private final Set<String> permisos;
    private final Set<BossBar> barras = ConcurrentHashMap.newKeySet();
    volatile ServerInfo servidor;

    JugadorStandIn(String nombre, Collection<String> permisos) {
        this.nombre = nombre;
        this.uuid = Salida.uuid(nombre);
        this.permisos = Set.copyOf(permisos);
    }

    static String plano(Component texto) {
        return PlainTextComponentSerializer.plainText().serialize(texto);
    }

    private void imprimir(String canal, String texto) {
        Salida.aJugador(nombre, canal, texto);
    }

    @Override public String getUsername() { return nombre; }
    @Override public UUID getUniqueId() { return uuid; }
    /**
     * Permissions are only the fixed set given at creation, while Velocity asks a permission
     * provider instead.
     */
    @Override public boolean hasPermission(String permission) { return permisos.contains(permission); }

    @Override
    public Optional<ServerConnection> getCurrentServer() {
        ServerInfo actual = servidor;
        return actual == null ? Optional.empty() : Optional.of(() -> actual);
    }

    @Override public void sendMessage(Component message) { imprimir("chat", plano(message)); }
    @Override public void sendActionBar(Component message) { imprimir("actionbar", plano(message)); }

    @Override
    public void showTitle(Title title) {
        Title.Times t = title.times();
        imprimir("title", plano(title.title()) + " | " + plano(title.subtitle()) + " ("
                + (t == null ? "-1/-1/-1" : ticks(t.fadeIn()) + "/" + ticks(t.stay()) + "/" + ticks(t.fadeOut())) + ")");
    }

    private static long ticks(Duration duracion) {
        return duracion.toMillis() / 50;
    }

    @Override
    public void showBossBar(BossBar bar) {
        if (barras.add(bar)) imprimir("bossbar shown", plano(bar.name()) + " " + bar.color() + " " + bar.overlay());
    }

    @Override
    public void hideBossBar(BossBar bar) {
        if (barras.remove(bar)) imprimir("bossbar hidden", plano(bar.name()));
    }

    @Override public String toString() { return nombre; }
}
