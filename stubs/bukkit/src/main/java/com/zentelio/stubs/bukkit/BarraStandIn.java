/*
 * Stand-in for a Spigot/Paper server's boss bar: a player sees it while it is visible and he is
 * added to it; "[name] bossbar shown: <title> <COLOR> <STYLE>" and "[name] bossbar hidden: <title>"
 * are printed as that starts and ends.
 */
package com.zentelio.stubs.bukkit;

import com.zentelio.stubs.host.Salida;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public final class BarraStandIn implements BossBar {

    private final List<Player> jugadores = new CopyOnWriteArrayList<>();
    private String titulo;
    private BarColor color;
    private BarStyle estilo;
    private boolean visible = true;

    public BarraStandIn(String titulo, BarColor color, BarStyle estilo) {
        this.titulo = titulo;
        this.color = color;
        this.estilo = estilo;
    }

    private void mostrada(Player jugador) {
        Salida.aJugador(jugador.getName(), "bossbar shown", titulo + " " + color + " " + estilo);
    }

    private void oculta(Player jugador) {
        Salida.aJugador(jugador.getName(), "bossbar hidden", titulo);
    }

    @Override public void setTitle(String title) { titulo = title; }
    @Override public void setColor(BarColor color) { this.color = color; }
    @Override public void setStyle(BarStyle style) { estilo = style; }
    /**
     * The value is dropped here, while Bukkit keeps it for getProgress and rejects values outside
     * 0 to 1.
     */
    @Override public void setProgress(double progress) { }
    /**
     * Flags are ignored in this stub, while Bukkit applies them (dark sky, boss music, fog) for
     * players of the bar.
     */
    @Override public void addFlag(BarFlag flag) { }
    @Override public void removeFlag(BarFlag flag) { }
    @Override public List<Player> getPlayers() { return List.copyOf(jugadores); }
    @Override public boolean isVisible() { return visible; }

    @Override
    public void addPlayer(Player player) {
        if (!jugadores.contains(player)) {
            jugadores.add(player);
            if (visible) mostrada(player);
        }
    }

    @Override
    public void removePlayer(Player player) {
        if (jugadores.remove(player) && visible) oculta(player);
    }

    @Override
    public void removeAll() {
        jugadores.forEach(this::removePlayer);
    }

    @Override
    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            jugadores.forEach(visible ? this::mostrada : this::oculta);
        }
    }
}
