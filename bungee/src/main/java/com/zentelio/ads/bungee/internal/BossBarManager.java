/*
 * Shows at most one native boss bar per player on a BungeeCord proxy by building the proxy's
 * protocol BossBar packet through reflection and sending it over the player's unsafe connection. A
 * static initializer resolves the packet class, its constructor, its fields and the sendPacket
 * method once. If any lookup fails, soportado stays false and showing or hiding does nothing.
 * mostrar hides any earlier bar, stores a fresh bar UUID for the player in a concurrent map, sends
 * an add packet, and schedules a removal that fires only while that same UUID is still current.
 */
package com.zentelio.ads.bungee.internal;

import com.zentelio.shaded.kyori.adventure.text.Component;
import com.zentelio.shaded.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Gestiona BossBars nativas para BungeeCord via reflexión. */
public final class BossBarManager {

    private final Plugin plugin;
    private final ConsoleManager console;

    // Reflexión cacheada
    @Nullable private static Class<?> packetClass;
    @Nullable private static Constructor<?> packetConstructor;
    @Nullable private static Method sendPacketMethod;
    @Nullable private static Method unsafeMethod;
    @Nullable private static Field fieldUuid;
    @Nullable private static Field fieldAction;
    @Nullable private static Field fieldTitle;
    @Nullable private static Field fieldHealth;
    @Nullable private static Field fieldColor;
    @Nullable private static Field fieldDivision;
    @Nullable private static Field fieldFlags;

    /**
     * Player UUID to the UUID of the bar currently shown to that player. Replacing or removing an
     * entry is how a bar is superseded or hidden.
     */
    private final Map<UUID, UUID> uuidPorJugador = new ConcurrentHashMap<>();

    /**
     * Static initializers run in textual order, so this false is assigned before the reflection
     * block below can set it to true. Moving the declaration below that block would reset it to
     * false.
     */
    private static boolean soportado = false;

    // Colores y estilos de BossBar de BungeeCord
    private static final Map<String, Integer> COLORES = new ConcurrentHashMap<>();
    /**
     * Lookups use the uppercased name, so "red" becomes "RED" and gives 2.
     */
    private static final Map<String, Integer> ESTILOS = new ConcurrentHashMap<>();

    static {
        COLORES.put("PINK", 0);
        COLORES.put("BLUE", 1);
        COLORES.put("RED", 2);
        COLORES.put("GREEN", 3);
        COLORES.put("YELLOW", 4);
        COLORES.put("PURPLE", 5);
        COLORES.put("WHITE", 6);

        ESTILOS.put("PROGRESS", 0);
        ESTILOS.put("NOTCHED_6", 1);
        ESTILOS.put("NOTCHED_10", 2);
        ESTILOS.put("NOTCHED_12", 3);
        ESTILOS.put("NOTCHED_20", 4);
    }

    /**
     * Passed to the packet constructor. Only ACTION_ADD packets get a title, health, color and
     * division.
     */
    private static final int ACTION_ADD = 0;
    private static final int ACTION_REMOVE = 1;

    // Bloque estático para inicializar reflexión
    static {
        inicializarReflection();
    }

    /**
     * The catch turns any missing class, constructor, field or method into soportado = false.
     */
    private static void inicializarReflection() {
        try {
            packetClass = Class.forName("net.md_5.bungee.protocol.packet.BossBar");
            // The (UUID, int) constructor takes the bar id and the action code.
            packetConstructor = packetClass.getConstructor(UUID.class, int.class);

            fieldUuid = campoAccesible(packetClass, "uuid");
            fieldAction = campoAccesible(packetClass, "action");
            fieldTitle = campoAccesible(packetClass, "title");
            fieldHealth = campoAccesible(packetClass, "health");
            fieldColor = campoAccesible(packetClass, "color");
            fieldDivision = campoAccesible(packetClass, "division");
            fieldFlags = campoAccesible(packetClass, "flags");

            Class<?> definedPacketClass = Class.forName("net.md_5.bungee.protocol.DefinedPacket");
            Class<?> unsafeInterface = Class.forName("net.md_5.bungee.api.connection.Connection$Unsafe");
            sendPacketMethod = unsafeInterface.getMethod("sendPacket", definedPacketClass);
            // unsafe() returns the Connection.Unsafe instance that sendPacketMethod is invoked on.
            unsafeMethod = ProxiedPlayer.class.getMethod("unsafe");

            soportado = true;
        } catch (Exception ex) {
            soportado = false;
        }
    }

    /**
     * getDeclaredField finds only fields declared on the class itself, not inherited ones.
     * setAccessible lets private fields be written.
     */
    @NotNull
    private static Field campoAccesible(@NotNull final Class<?> clase, @NotNull final String nombre)
            throws NoSuchFieldException {
        final Field field = clase.getDeclaredField(nombre);
        field.setAccessible(true);
        return field;
    }

    public BossBarManager(@NotNull final Plugin plugin, @NotNull final ConsoleManager console) {
        this.plugin = plugin;
        this.console = console;

        if (!soportado) {
            console.advertencia("Native BossBar is not supported on this BungeeCord build. BossBars will be disabled.");
        }
    }

    /** Indica si hay soporte nativo para BossBars en esta build. */
    public boolean isSoportado() {
        return soportado;
    }

    /**
     * Muestra una BossBar a un jugador.
     */
    public void mostrar(@NotNull final ProxiedPlayer jugador,
                        @NotNull final Component mensaje,
                        @NotNull final String colorNombre,
                        @NotNull final String estiloNombre,
                        final int duracionSegundos) {

        if (!soportado) return;

        // An unknown name falls back to a default: "orange" gives 6 (WHITE), and an unknown style
        // gives 0 (PROGRESS).
        final int color = COLORES.getOrDefault(colorNombre.toUpperCase(), 6);
        final int estilo = ESTILOS.getOrDefault(estiloNombre.toUpperCase(), 0);

        // Ocultar BossBar previa si existe
        ocultarBossBar(jugador);

        // The earlier bar is already removed, so each call gets a new UUID. That lets an older
        // pending timer tell that its bar was replaced.
        final UUID barUuid = UUID.randomUUID();
        uuidPorJugador.put(jugador.getUniqueId(), barUuid);

        enviarPaquete(jugador, barUuid, ACTION_ADD, mensaje, color, estilo);
        console.debug("BossBar shown to " + jugador.getName() + " for " + duracionSegundos + "s.");

        // Programar ocultación
        plugin.getProxy().getScheduler().schedule(plugin, () -> {
            // If mostrar ran again before this delay ran out, the map now holds a newer UUID, so
            // this task sends nothing and the newer bar stays visible.
            ocultarBossBarPorBarUuid(jugador, barUuid);
        }, duracionSegundos, TimeUnit.SECONDS);
    }

    /** Oculta la BossBar activa de un jugador. */
    public void ocultarBossBar(@NotNull final ProxiedPlayer jugador) {
        // remove returns and clears the mapping in one step. null means no bar is shown, so no
        // packet is sent.
        final UUID barUuid = uuidPorJugador.remove(jugador.getUniqueId());
        if (barUuid != null) {
            enviarPaquete(jugador, barUuid, ACTION_REMOVE, Component.empty(), 0, 0);
            console.debug("BossBar hidden for " + jugador.getName());
        }
    }

    /** Oculta todas las BossBars de todos los jugadores. */
    public void ocultarTodos() {
        for (Map.Entry<UUID, UUID> entry : uuidPorJugador.entrySet()) {
            // An offline player (null) gets no packet, but the entry is still dropped by clear()
            // below.
            final ProxiedPlayer jugador = plugin.getProxy().getPlayer(entry.getKey());
            if (jugador != null) {
                enviarPaquete(jugador, entry.getValue(), ACTION_REMOVE, Component.empty(), 0, 0);
            }
        }
        uuidPorJugador.clear();
    }

    private void ocultarBossBarPorBarUuid(@NotNull final ProxiedPlayer jugador, @NotNull final UUID barUuid) {
        // The two-argument remove succeeds only while the player still maps to this exact barUuid.
        if (uuidPorJugador.remove(jugador.getUniqueId(), barUuid)) {
            enviarPaquete(jugador, barUuid, ACTION_REMOVE, Component.empty(), 0, 0);
            console.debug("BossBar hidden (timer) for " + jugador.getName());
        }
    }

    private void enviarPaquete(
            @NotNull final ProxiedPlayer jugador,
            @NotNull final UUID barUuid,
            final int action,
            @NotNull final Component mensaje,
            final int color,
            final int division) {

        // This guard keeps the reflection fields, which are null when resolution failed, from
        // being used.
        if (!soportado) return;

        try {
            // A remove packet carries only the bar UUID and the action.
            final Object packet = packetConstructor.newInstance(barUuid, action);

            if (action == ACTION_ADD) {
                // The Adventure component is serialized to section-sign legacy text, then parsed
                // into BungeeCord components and wrapped in one TextComponent.
                final String textoLegacy = LegacyComponentSerializer.legacySection().serialize(mensaje);
                final TextComponent component = new TextComponent(
                        TextComponent.fromLegacyText(textoLegacy)
                );
                fieldTitle.set(packet, component);
                // A health of 1.0f fills the bar completely.
                fieldHealth.set(packet, 1.0f);
                fieldColor.set(packet, color);
                fieldDivision.set(packet, division);
                fieldFlags.set(packet, (byte) 0);
            }

            Object unsafe = unsafeMethod.invoke(jugador);
            sendPacketMethod.invoke(unsafe, packet);

        } catch (Exception ex) {
            // Failures are logged, not rethrown, and the player's map entry stays as the caller
            // already set it.
            console.advertencia("Failed to send BossBar packet to " + jugador.getName() + ": " + ex.getMessage());
        }
    }
}
