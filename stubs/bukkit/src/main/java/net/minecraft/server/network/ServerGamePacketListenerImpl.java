/*
 * Stand-in for the Minecraft server's internals that Adventure's Bukkit platform looks up by name on
 * a CraftBukkit/Paper server (the game itself is not rebuilt): a player's connection: prints the action bar and title packets it is sent.
 */
package net.minecraft.server.network;

import com.zentelio.stubs.host.Salida;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;

public final class ServerGamePacketListenerImpl {

    private final String jugador;
    private String subtitulo = "";
    private String tiempos = "-1/-1/-1";

    public ServerGamePacketListenerImpl(String jugador) {
        this.jugador = jugador;
    }

    public void send(Packet<?> packet) {
        if (packet instanceof ClientboundSetActionBarTextPacket p) {
            Salida.aJugador(jugador, "actionbar", p.text().getString());
        } else if (packet instanceof ClientboundSetTitlesAnimationPacket p) {
            tiempos = p.fadeIn() + "/" + p.stay() + "/" + p.fadeOut();
        } else if (packet instanceof ClientboundSetSubtitleTextPacket p) {
            subtitulo = p.text().getString();
        } else if (packet instanceof ClientboundSetTitleTextPacket p) {
            Salida.aJugador(jugador, "title", p.text().getString() + " | " + subtitulo + " (" + tiempos + ")");
            subtitulo = "";
            tiempos = "-1/-1/-1";
        }
    }
}
