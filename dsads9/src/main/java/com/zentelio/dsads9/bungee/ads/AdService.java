/*
 * Delivers ads to players over chat, boss bar, action bar and title, and tracks when each player
 * can actually receive them. The callers feed joined, switched and connected. A login counts as
 * arrived only after both the SWITCHED and CONNECTED bits are recorded in arriving, in either
 * order. gainWorld then adds the player to inGame after 250 ms, unless a later loseWorld or
 * gainWorld has replaced its handover token. broadcast and the delayed welcome reach only players
 * in inGame, while send itself does not check it. forget clears all three maps for a player who
 * left.
 */
package com.zentelio.dsads9.bungee.ads;

import com.zentelio.dsads9.ads.Ad;
import com.zentelio.dsads9.config.Settings;
import com.zentelio.dsads9.text.BungeeChat;
import com.zentelio.dsads9.text.Text;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.plugin.Plugin;

/** Delivers ads, and tracks when each player's messages can actually reach their screen. */
public final class AdService {

	/** First Minecraft version that understands hex colors, and so full MiniMessage. */
	public static final int MINECRAFT_1_16 = 735;

	/** First Minecraft version that goes through a configuration phase when switching servers. */
	private static final int MINECRAFT_1_20_2 = 764;

	/** Flipped when BungeeCord announces it has switched the player to a real backend server. */
	private static final int SWITCHED = 1;

	/** Flipped when the proxy has finished opening that backend connection. */
	private static final int CONNECTED = 1 << 1;

	private final Plugin plugin;

	/**
	 * Owns the per-player current bar and its packets; each AdService creates its own.
	 */
	private final BossBars bars;

	/** Players still on their way from either fixed event, bit by bit. */
	private final Map<UUID, Integer> arriving = new ConcurrentHashMap<>();

	/** Players whose messages reach their screen — see {@link #switched}, {@link #connected} and {@link #loseWorld}. */
	private final Set<UUID> inGame = ConcurrentHashMap.newKeySet();

	/** The latest unfinished handover of each player. */
	private final Map<UUID, Object> handovers = new ConcurrentHashMap<>();

	public AdService(Plugin plugin) {
		this.plugin = plugin;
		this.bars = new BossBars(plugin);
		// Reloading may find players already on a backend server.
		for (ProxiedPlayer player : plugin.getProxy().getPlayers()) {
			// A player with no server yet is left out of inGame until gainWorld confirms them.
			if (player.getServer() != null) {
				inGame.add(player.getUniqueId());
			}
		}
	}

	/** Sends a room ad to everyone that is meant to see it. Returns how many received it. */
	public int broadcast(Ad ad) {
		int sent = 0;
		// Iterates over a copy, so players joining or leaving during the loop do not disturb it.
		// The count includes every player that passed meantFor, whether or not each part could
		// display.
		for (ProxiedPlayer player : new ArrayList<>(plugin.getProxy().getPlayers())) {
			if (!meantFor(player, ad)) {
				continue;
			}
			send(player, ad);
			sent++;
		}
		return sent;
	}

	/** True when the player is on a server, the server is wanted and the permission of the ad is held. */
	private boolean meantFor(ProxiedPlayer player, Ad ad) {
		Server server = player.getServer();
		// Both checks are needed, because a configuring player still has a server but has been
		// removed from inGame.
		if (server == null || !inGame.contains(player.getUniqueId())) {
			return false;
		}
		// An empty permission means no permission is required.
		if (!ad.permission.isEmpty() && !player.hasPermission(ad.permission)) {
			return false;
		}
		// No places means every server. Otherwise one entry must match the server name ignoring
		// case: places ["Lobby"] matches a server named lobby.
		if (ad.places.isEmpty()) {
			return true;
		}
		String name = server.getInfo().getName();
		for (String place : ad.places) {
			if (place.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/** Sends every configured part of an ad to a player. */
	public void send(ProxiedPlayer player, Ad ad) {
		// The protocol decides the color rendering of every part: 763 is at least 735, so hex is
		// true, while 340 gives false and legacy rendering.
		int protocol = player.getPendingConnection().getVersion();
		boolean hex = protocol >= MINECRAFT_1_16;

		if (ad.chat != null) {
			// Each configured line goes out as its own chat message.
			for (String line : ad.chat.lines) {
				player.sendMessage(BungeeChat.convert(Text.chatLine(line), hex));
			}
		}
		if (ad.bar != null) {
			BaseComponent title = component(ad.bar.message, hex);
			// The color is passed as its index in Ad.COLORS and the length as the value from
			// division(). The result of show is ignored, since bars decides by itself whether the
			// client can show it.
			bars.show(player, title, Ad.COLORS.indexOf(ad.bar.color), division(ad.bar), ad.bar.seconds);
		}
		if (ad.actionBar != null) {
			player.sendMessage(ChatMessageType.ACTION_BAR, BungeeChat.convert(Text.parse(ad.actionBar), hex));
		}
		if (ad.title != null) {
			Title t = plugin.getProxy().createTitle()
					.title(BungeeChat.convert(Text.parse(ad.title.title), hex))
					.subTitle(BungeeChat.convert(Text.parse(ad.title.subtitle), hex))
					.fadeIn(ad.title.fadeIn).stay(ad.title.stay).fadeOut(ad.title.fadeOut);
			t.send(player);
		}
	}

	/** One MiniMessage text as a component, rendered legacy for clients before 1.16. */
	private static BaseComponent component(String miniMessage, boolean hex) {
		// Only the first converted component is used as the single bar title.
		return BungeeChat.convert(Text.parse(miniMessage), hex)[0];
	}

	/** Maps the number of segments on the configured length onto the bossbar "division" values. */
	private static int division(Ad.Bar bar) {
		// Segment counts 6, 10, 12 and 20 map to 1 through 4; any other count, for example 8,
		// gives 0.
		switch (bar.segments()) {
			case 6: return 1;
			case 10: return 2;
			case 12: return 3;
			case 20: return 4;
			default: return 0;
		}
	}

	/** Starts tracking a connection that is about to switch servers. */
	public void joined(ProxiedPlayer player) {
		// Clearing inGame and any pending handover first stops a stale confirmation from marking
		// the new connection ready. The 0 entry means no event has been seen yet, and arrived()
		// records bits only for players that have one.
		loseWorld(player.getUniqueId());
		arriving.put(player.getUniqueId(), 0);
	}

	/** @return true when this switch completes a login of the player, and their welcome ad is due */
	public boolean switched(ProxiedPlayer player, boolean firstServer) {
		// During a login the switch only supplies the SWITCHED bit, and it completes the arrival
		// if CONNECTED came first.
		if (arrived(player, SWITCHED)) {
			return true;
		}
		// This covers only later switches of 1.20.2+ clients; the first server is handled by the
		// arrival handshake.
		if (!firstServer && configures(player)) {
			// They are in the own configuration world of BungeeCord from now on. This runs during
			// the switch event, so it must never wait for, or depend on, that world.
			loseWorld(player.getUniqueId());
		}
		return false;
	}

	/** @return true when this connection completes a first login of the player, and their welcome ad is due */
	public boolean connected(ProxiedPlayer player) {
		if (arrived(player, CONNECTED)) {
			return true;
		}
		// Outside a login (no arriving entry), a configuring client is confirmed again through the
		// 250 ms handover. Older clients never left inGame, so they need nothing.
		if (configures(player) && !arriving.containsKey(player.getUniqueId())) {
			// The player is already in their real backend. Reusing the arrival handshake here
			// would leave the original switch to complete the wrong arrival later.
			gainWorld(player);
		}
		return false;
	}

	/** Records one of the two arrival events, in either order, and commits exactly once. */
	private boolean arrived(ProxiedPlayer player, int event) {
		UUID id = player.getUniqueId();
		// computeIfPresent returns null for players without an entry, so events outside joined()
		// never count. For example, CONNECTED first gives 0|2 = 2, and SWITCHED then gives 2|1 =
		// 3, which equals SWITCHED | CONNECTED.
		Integer seen = arriving.computeIfPresent(id, (key, events) -> events | event);
		// Only the caller whose remove succeeds commits, so gainWorld and the welcome run once
		// even if both events reach 3 together.
		if (seen != null && seen == (SWITCHED | CONNECTED) && arriving.remove(id) != null) {
			gainWorld(player);
			return true;
		}
		return false;
	}

	private static boolean configures(ProxiedPlayer player) {
		return player.getPendingConnection().getVersion() >= MINECRAFT_1_20_2;
	}

	/** Forgets any confirmed world of the player and invalidates an unfinished handover. */
	private void loseWorld(UUID id) {
		// Removing the handover makes any scheduled gainWorld task find a missing token and do
		// nothing.
		handovers.remove(id);
		inGame.remove(id);
	}

	/**
	 * Confirms the player after 250 ms. Leaving and rejoining before that makes the old handover
	 * disappear: a stale task cannot turn a player who is waiting to configure again back into a
	 * confirmed backend player.
	 */
	private void gainWorld(ProxiedPlayer player) {
		UUID id = player.getUniqueId();
		// A fresh object serves as the token. remove(id, handover) succeeds only for the newest
		// one, so two quick calls confirm once, through the later task.
		Object handover = new Object();
		handovers.put(id, handover);
		plugin.getProxy().getScheduler().schedule(plugin, () -> {
			// Also skips players that disconnected during the wait.
			if (player.isConnected() && handovers.remove(id, handover)) {
				inGame.add(id);
			}
		}, 250, TimeUnit.MILLISECONDS);
	}

	/** Sends the one-time welcome ad shortly after the join. */
	public void welcome(ProxiedPlayer player, Settings settings) {
		// The ad is read now, so a reload during the delay does not change which ad is sent.
		if (!settings.enabled() || settings.welcome() == null) {
			return;
		}
		Ad welcome = settings.welcome();
		// The delay is at least one second, so 0 or negative values become 1. Then up to 120
		// retries of 250 ms wait about 30 more seconds for inGame.
		plugin.getProxy().getScheduler().schedule(plugin, () -> sendInGame(player, welcome, 120),
				Math.max(1, settings.welcomeDelaySeconds()), TimeUnit.SECONDS);
	}

	/** Waits boundedly for the player to be confirmed, then sends the ad. */
	private void sendInGame(ProxiedPlayer player, Ad ad, int checks) {
		// A player who left ends the retry chain.
		if (!player.isConnected()) {
			return;
		}
		if (inGame.contains(player.getUniqueId())) {
			send(player, ad);
		} else if (checks > 0) {
			// When checks reaches 0 the ad is dropped without notice.
			plugin.getProxy().getScheduler().schedule(plugin, () -> sendInGame(player, ad, checks - 1), 250, TimeUnit.MILLISECONDS);
		}
	}

	/** Forgets a player that left the network. */
	public void forget(ProxiedPlayer player) {
		UUID id = player.getUniqueId();
		// Without the arriving entry, a late switch or connect event for this player can no longer
		// complete an arrival.
		arriving.remove(id);
		loseWorld(id);
		// Uses bars.forget rather than hide, so no packet goes to a leaving connection.
		bars.forget(id);
	}

	/** Removes the boss bar of everyone. */
	public void hideAll() {
		bars.hideAll();
	}

}
