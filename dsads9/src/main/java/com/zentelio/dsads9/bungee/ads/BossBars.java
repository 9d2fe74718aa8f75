/*
 * Builds and sends the proxy's boss bar packet by reflection for AdService. A static block
 * resolves the packet class, its setters and the packet base class once. When any of them is
 * missing, PACKET is null and every show returns false. shown keeps one bar id per player: show
 * removes the previous bar before adding the new one. A scheduled task then removes the new bar
 * after the given seconds, but only while it is still current. Failures in building and sending
 * are swallowed, and only the first is logged.
 */
package com.zentelio.dsads9.bungee.ads;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.chat.ComponentSerializer;

/**
 * Shows and hides boss bars on BungeeCord.
 *
 * BungeeCord has no API for boss bars, so this writes the packet itself (Minecraft 1.9 and up).
 * The packet class and its methods are looked up here once, and the packet is sent through
 * {@code sendPacketQueued} where it exists, otherwise through the Unsafe interface.
 */
public final class BossBars {

	/** First version that has boss bars at all. */
	private static final int MINECRAFT_1_9 = 107;

	/** ACTION: create the bar with its first settings. */
	private static final int ADD = 0;

	/** ACTION: remove the bar again. */
	private static final int REMOVE = 1;

	/** The BungeeCord packet class, or null when this server has none. */
	private static final Class<?> PACKET;

	/** setTitle, taking a String or a component depending on the version. */
	private static final Method SET_TITLE;

	/** setHealth(float). */
	private static final Method SET_HEALTH;

	/** setColor(int). */
	private static final Method SET_COLOR;

	/** setDivision(int). */
	private static final Method SET_DIVISION;

	/** setFlags(byte). */
	private static final Method SET_FLAGS;

	/** The base class of BungeeCord packets. */
	private static final Class<?> DEFINED_PACKET;

	static {
		Class<?> packet = null;
		Class<?> defined = null;
		Method title = null;
		Method health = null;
		Method color = null;
		Method division = null;
		Method flags = null;
		try {
			// A missing class throws ClassNotFoundException, which the catch below turns into a
			// null PACKET.
			packet = Class.forName("net.md_5.bungee.protocol.packet.BossBar");
			defined = Class.forName("net.md_5.bungee.protocol.DefinedPacket");

			// setTitle takes a String on some versions and a component on others. Finding it by
			// name and taking what is there keeps both working.
			for (Method method : packet.getMethods()) {
				// If several one-argument setTitle methods exist, the last one getMethods returns
				// wins; packet() checks its parameter type on each call.
				if (method.getName().equals("setTitle") && method.getParameterCount() == 1) {
					title = method;
				}
			}
			health = packet.getMethod("setHealth", float.class);
			color = packet.getMethod("setColor", int.class);
			division = packet.getMethod("setDivision", int.class);
			flags = packet.getMethod("setFlags", byte.class);
			// Only checks that the (UUID, int) constructor exists; packet() looks it up again on
			// each call.
			packet.getConstructor(UUID.class, int.class);
		} catch (ReflectiveOperationException | LinkageError e) {
			// This BungeeCord has no usable packet; boss bars are skipped.
			packet = null;
		}
		// A non-null PACKET means every lookup above succeeded, so all setters are set. A missing
		// setTitle also makes the packet unusable.
		PACKET = title != null ? packet : null;

		DEFINED_PACKET = defined;
		SET_TITLE = title;
		SET_HEALTH = health;
		SET_COLOR = color;
		SET_DIVISION = division;
		SET_FLAGS = flags;
	}

	private final Plugin plugin;

	/** The bar each player currently has (so it can be removed again). */
	private final Map<UUID, UUID> shown = new ConcurrentHashMap<>();

	/** Set once a failure was logged, so it is said only once. */
	private boolean warned;

	public BossBars(Plugin plugin) {
		this.plugin = plugin;

		if (PACKET == null) {
			plugin.getLogger().warning("This BungeeCord has no BossBar packet DS-Ads can use: boss bars are skipped.");
		}
	}

	/** Shows a bar and removes it again after the configured time. */
	public boolean show(ProxiedPlayer player, BaseComponent title, int color, int division, int seconds) {
		// Returns false without touching shown for clients before 1.9, for players without a
		// server, and when there is no packet class.
		if (PACKET == null || player.getPendingConnection().getVersion() < MINECRAFT_1_9 || player.getServer() == null) {
			return false;
		}

		UUID bar = UUID.randomUUID();
		// put returns the bar being replaced, which is removed first so the client does not keep
		// both.
		UUID previous = shown.put(player.getUniqueId(), bar);
		if (previous != null) {
			send(player, packet(previous, REMOVE, null, 0, 0));
		}
		// ADD carries full health and no flags, both set in packet().
		send(player, packet(bar, ADD, title, color, division));

		// Only remove the bar when it is still the newest one. An earlier bar that has not
		// been removed yet will find a different id here and then does nothing.
		plugin.getProxy().getScheduler().schedule(plugin, () -> {
			// If hide, forget, hideAll or a newer show already replaced the entry, nothing is
			// sent.
			if (shown.remove(player.getUniqueId(), bar)) {
				send(player, packet(bar, REMOVE, null, 0, 0));
			}
		}, seconds, TimeUnit.SECONDS);
		return true;
	}

	/** Removes the bar that this player currently has. */
	public void hide(ProxiedPlayer player) {
		// Does nothing when the player has no current bar.
		UUID bar = shown.remove(player.getUniqueId());
		if (bar != null) {
			send(player, packet(bar, REMOVE, null, 0, 0));
		}
	}

	/** Forgets the player without sending a packet that may no longer be deliverable. */
	public void forget(UUID player) {
		shown.remove(player);
	}

	/** Removes the boss bar of everyone. */
	public void hideAll() {
		// Players no longer online are skipped, but their entries are still cleared below.
		for (Map.Entry<UUID, UUID> entry : shown.entrySet()) {
			ProxiedPlayer player = plugin.getProxy().getPlayer(entry.getKey());
			if (player != null) {
				send(player, packet(entry.getValue(), REMOVE, null, 0, 0));
			}
		}
		shown.clear();
	}

	/** Builds a BossBar packet through reflection. Null when it fails. */
	private Object packet(UUID bar, int action, BaseComponent title, int color, int division) {
		try {
			// Builds a new packet each time; ADD and REMOVE carry the same bar id so the client
			// pairs them.
			Object packet = PACKET.getConstructor(UUID.class, int.class).newInstance(bar, action);

			// REMOVE needs no settings.
			if (action == ADD) {
				// When the parameter is a String, the component is serialized to JSON text first;
				// otherwise the component is passed as is.
				SET_TITLE.invoke(packet, SET_TITLE.getParameterTypes()[0] == String.class
						? ComponentSerializer.toString(title) : title);
				SET_HEALTH.invoke(packet, 1.0f);
				SET_COLOR.invoke(packet, color);
				SET_DIVISION.invoke(packet, division);
				SET_FLAGS.invoke(packet, (byte) 0);
			}
			return packet;
		} catch (ReflectiveOperationException | RuntimeException e) {
			fail(e);
			return null;
		}
	}

	/** Sends a packet the best way this BungeeCord allows: queued, or through the Unsafe interface. */
	private void send(ProxiedPlayer player, Object packet) {
		// Drops null packets from a failed build and packets for disconnected players without
		// notice.
		if (packet == null || !player.isConnected()) {
			return;
		}
		try {
			// Looked up on the player's runtime class each time; a NoSuchMethodException selects
			// the fallback below.
			Method queued = player.getClass().getMethod("sendPacketQueued", DEFINED_PACKET);
			queued.invoke(player, packet);
		} catch (NoSuchMethodException e) {
			// Without sendPacketQueued, fall back to the Unsafe interface.
			try {
				Class<?> unsafe = Class.forName("net.md_5.bungee.api.connection.Connection$Unsafe");
				// Loads Connection$Unsafe by name and invokes its sendPacket on player.unsafe().
				unsafe.getMethod("sendPacket", DEFINED_PACKET).invoke(player.unsafe(), packet);
			} catch (ReflectiveOperationException | RuntimeException inner) {
				fail(inner);
			}
		} catch (ReflectiveOperationException | RuntimeException e) {
			fail(e);
		}
	}

	/**
	 * Logs only the first failure with its stack trace; later failures of this BossBars are
	 * dropped.
	 */
	private void fail(Exception e) {
		if (warned) {
			return;
		}
		warned = true;
		plugin.getLogger().log(Level.WARNING, "A boss bar could not be sent (shown once)", e);
	}

}
