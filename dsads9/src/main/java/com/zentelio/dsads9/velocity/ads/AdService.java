/*
 * Turns an Ad into what players see on Velocity: chat lines, a boss bar, an action bar and a
 * title, each only when the ad defines it. broadcast picks online players by backend connection,
 * permission and server name, and send delivers through every channel. Boss bars are tracked per
 * player UUID so a new bar replaces the old one, a delayed task takes it down after its time, and
 * forget and hideAll clear the map on quit, shutdown or switch-off. All text goes through parse,
 * which turns MiniMessage tags into components.
 */
package com.zentelio.dsads9.velocity.ads;

import com.zentelio.dsads9.ads.Ad;
import com.zentelio.dsads9.config.Settings;
import com.zentelio.dsads9.text.Centering;
import com.zentelio.dsads9.velocity.DSAds;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ServerConnection;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.title.Title;

/**
 * Delivers finished {@link Ad}s on Velocity.
 *
 * <p>Message colours are MiniMessage tags, not legacy section signs.
 */
public final class AdService {

    private final DSAds plugin;
    private final MiniMessage mini = MiniMessage.miniMessage();

    /** The boss bar each player currently sees, so it can be replaced or taken down. */
    private final Map<UUID, BossBar> bars = new ConcurrentHashMap<>();

    public AdService(DSAds plugin) {
        this.plugin = plugin;
    }

    /**
     * Parse MiniMessage, falling back to the raw text so a broken tag can never swallow a
     * message whole.
     */
    public Component parse(String miniMessage) {
        try {
            return mini.deserialize(miniMessage);
        } catch (RuntimeException e) {
            // A tag that fails to parse shows the raw text instead of losing the message.
            return Component.text(miniMessage);
        }
    }

    /** Send {@code ad} to every online player for whom it applies. Returns how many got it. */
    public int broadcast(Ad ad) {
        int sent = 0;
        // Iterates over a copy taken here, so players joining or leaving during the loop do not
        // disturb it.
        for (Player player : new ArrayList<>(plugin.proxy().getAllPlayers())) {
            if (!meantFor(player, ad)) continue;
            send(player, ad);
            sent++;
        }
        return sent;
    }

    private static boolean meantFor(Player player, Ad ad) {
        Optional<ServerConnection> server = player.getCurrentServer();
        // Players not yet connected to a backend server are skipped.
        if (server.isEmpty()) return false;

        // An empty permission means the ad needs no permission.
        if (!ad.permission.isEmpty() && !player.hasPermission(ad.permission)) return false;

        // An empty list means every server; otherwise names match ignoring case, so a place
        // "Lobby" matches a server named "lobby".
        if (ad.places.isEmpty()) return true;
        String name = server.get().getServerInfo().getName();
        for (String place : ad.places) {
            if (place.equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    /** Deliver one ad to one player through every channel the ad uses. */
    public void send(Player player, Ad ad) {
        if (ad.chat != null) {
            for (String line : ad.chat.lines) {
                // Centering works on the raw line before its tags are parsed.
                player.sendMessage(parse(Centering.apply(line)));
            }
        }
        if (ad.bar != null) {
            showBar(player, ad.bar);
        }
        if (ad.actionBar != null) {
            player.sendActionBar(parse(ad.actionBar));
        }
        if (ad.title != null) {
            // Timings are counted in 50 ms ticks: fadeIn 10 gives 500 ms and stay 70 gives 3500
            // ms.
            player.showTitle(Title.title(
                    parse(ad.title.title),
                    parse(ad.title.subtitle),
                    Title.Times.times(
                            Duration.ofMillis(ad.title.fadeIn * 50L),
                            Duration.ofMillis(ad.title.stay * 50L),
                            Duration.ofMillis(ad.title.fadeOut * 50L))));
        }
    }

    /** Show a boss bar that replaces the previous one and hides itself after its time. */
    private void showBar(Player player, Ad.Bar config) {
        BossBar bar = BossBar.bossBar(
                parse(config.message),
                1.0f,
                BossBar.Color.valueOf(config.color),
                BossBar.Overlay.valueOf(config.style));

        UUID id = player.getUniqueId();
        // put hands back the bar this player had, which is hidden before the new one appears.
        BossBar previous = bars.put(id, bar);
        if (previous != null) {
            player.hideBossBar(previous);
        }

        player.showBossBar(bar);

        // The bar has to vanish on its own, unless a newer bar has already replaced it.
        plugin.proxy().getScheduler().buildTask(plugin, () -> {
            // The two-argument remove succeeds only while this exact bar is still the player's, so
            // a newer bar stays and is left to its own task.
            if (bars.remove(id, bar)) {
                player.hideBossBar(bar);
            }
        }).delay(config.seconds, TimeUnit.SECONDS).schedule();
    }

    /** Send the welcome ad to a freshly joined player after its delay. */
    public void welcome(Player player, Settings settings) {
        // The welcome ad is captured now, so a reload during the delay does not change what this
        // player gets.
        if (!settings.enabled() || settings.welcome() == null) return;
        Ad welcome = settings.welcome();
        // The delay is at least one second: a configured 0 or negative value becomes 1 s.
        plugin.proxy().getScheduler().buildTask(plugin, () -> {
            // Checked at send time because the player may have left or not yet reached a server.
            if (player.isActive() && player.getCurrentServer().isPresent())
                send(player, welcome);
        }).delay(Math.max(1, settings.welcomeDelaySeconds()), TimeUnit.SECONDS).schedule();
    }

    /** Forget a player who left, so the bar map cannot grow without bound. */
    public void forget(Player player) {
        // Only drops the map entry without hiding; a pending hide task then finds no entry and
        // does nothing.
        bars.remove(player.getUniqueId());
    }

    /** Take every boss bar off screen again. Used on shutdown and when sending is switched off. */
    public void hideAll() {
        for (Map.Entry<UUID, BossBar> entry : bars.entrySet()) {
            // Players who are offline are skipped; the map is cleared afterwards so later hide
            // tasks find nothing.
            plugin.proxy().getPlayer(entry.getKey())
                    .ifPresent(player -> player.hideBossBar(entry.getValue()));
        }
        bars.clear();
    }
}
