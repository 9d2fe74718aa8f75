/*
 * Delivers configured ads to online players and keeps track of the boss bars it puts up. broadcast
 * filters the online players through meantFor and hands each match to send. send expands
 * placeholders for that player, then shows the chat lines with an optional sound, a boss bar, the
 * action bar and a title, each only when the ad has it. Boss bars live in the bars map with their
 * hide timer, keyed by player UUID. showBar replaces any earlier entry, the timer removes only the
 * bar it was made for, and hideBar and hideAll cancel timers and remove bars early.
 */
package com.zentelio.dsads9.spigot.ads;

import com.zentelio.dsads9.ads.Ad;
import com.zentelio.dsads9.config.Settings;
import com.zentelio.dsads9.spigot.compat.Server;
import com.zentelio.dsads9.spigot.hook.PlaceholderHook;
import com.zentelio.dsads9.spigot.util.Sounds;
import com.zentelio.dsads9.spigot.util.Tasks;
import com.zentelio.dsads9.text.BungeeChat;
import com.zentelio.dsads9.text.Text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Sends an {@link Ad} to a player: chat lines, a boss bar, the action bar and a title.
 *
 * <p>A shown boss bar is kept so it can be hidden on quit, and hidden by a timed task once its
 * time is up.
 */
public final class AdService {

    private final Tasks tasks;
    private final PlaceholderHook placeholders;
    /**
     * Read once when the service is built and true on 1.16 and newer; it is passed to every text
     * conversion so hex colours are produced only where the server supports them.
     */
    private final boolean hex = Server.hexColors();

    // The boss bar a player is being shown, so it can be torn down ourselves.
    private final Map<UUID, ShownBar> bars = new HashMap<>();

    // Sounds that failed the start-up check; read here on every sound.
    private volatile Set<String> missingSounds = Collections.emptySet();

    public AdService(Tasks tasks, PlaceholderHook placeholders) {
        this.tasks = tasks;
        this.placeholders = placeholders;
    }

    /** Which sounds did not survive the start-up check; silenced at playback. */
    public void setMissingSounds(Set<String> missing) {
        // The set is replaced as a whole rather than edited, and playback only reads it, so send
        // sees either the old set or the new one.
        missingSounds = missing;
    }

    /**
     * Show the ad to everybody it is meant for – its permission and worlds, if any – and nobody else.
     *
     * @return how many players got it
     */
    public int broadcast(Ad ad) {
        int shown = 0;
        // Iterates over a copy of the online players, so the loop never walks the server's live
        // collection while sending.
        for (Player player : new ArrayList<>(Bukkit.getOnlinePlayers())) {
            if (!meantFor(player, ad)) {
                continue;
            }
            send(player, ad);
            shown++;
        }
        return shown;
    }

    /** The permission plus the world list – either may keep the ad home. */
    private static boolean meantFor(Player player, Ad ad) {
        // An empty permission means none is needed; otherwise a player without it is skipped
        // whatever world they are in.
        if (!ad.permission.isEmpty() && !player.hasPermission(ad.permission)) {
            return false;
        }
        // No worlds listed means every world; otherwise the player's current world must match one
        // entry ignoring case, so "World_Nether" matches "world_nether".
        if (ad.places.isEmpty()) {
            return true;
        }
        String world = player.getWorld().getName();
        for (String place : ad.places) {
            if (place.equalsIgnoreCase(world)) {
                return true;
            }
        }
        return false;
    }

    /** Show every element the ad declares it has, to one player. */
    public void send(Player player, Ad ad) {
        if (ad.chat != null) {
            for (String line : ad.chat.lines) {
                // Each line is expanded for this player before it is parsed, so a placeholder's
                // value can carry formatting of its own.
                player.spigot().sendMessage(
                        BungeeChat.convert(Text.chatLine(placeholders.apply(player, line)), hex));
            }
            // Only a sound that survived the start-up check is played.
            if (!ad.chat.sound.isEmpty() && !missingSounds.contains(ad.chat.sound)) {
                Sounds.play(player, ad.chat.sound);
            }
        }
        if (ad.bar != null) {
            showBar(player, ad.bar);
        }
        if (ad.actionBar != null) {
            player.spigot().sendMessage(
                    ChatMessageType.ACTION_BAR,
                    BungeeChat.convert(Text.parse(placeholders.apply(player, ad.actionBar)), hex));
        }
        if (ad.title != null) {
            player.sendTitle(
                    Text.legacy(placeholders.apply(player, ad.title.title), hex),
                    Text.legacy(placeholders.apply(player, ad.title.subtitle), hex),
                    ad.title.fadeIn, ad.title.stay, ad.title.fadeOut);
        }
    }

    /** Show the welcome message, after the delay. */
    public void welcome(Player player, Settings settings) {
        // Nothing is scheduled when the plugin is disabled in settings or no welcome ad is set.
        if (!settings.enabled() || settings.welcome() == null) {
            return;
        }
        Ad welcome = settings.welcome();
        // The delay becomes ticks at 20 per second with a floor of one, so 0 seconds gives 1 tick
        // and 3 seconds gives 60. The ad is captured now, and the player is checked again because
        // they may have left by the time it runs.
        tasks.later(Math.max(1L, settings.welcomeDelaySeconds() * 20L), () -> {
            if (player.isOnline()) {
                send(player, welcome);
            }
        });
    }

    private void showBar(Player player, Ad.Bar cfg) {
        hideBar(player); // replace, never stack two
        BossBar bar = Bukkit.createBossBar(
                Text.legacy(placeholders.apply(player, cfg.message), hex),
                BarColor.valueOf(cfg.color),
                style(cfg));
        // The bar stays at full progress; nothing here changes it afterwards.
        bar.setProgress(1.0d);
        bar.addPlayer(player);

        UUID id = player.getUniqueId();
        // Hide the bar when its time is up, unless a newer one has replaced it.
        BukkitTask hide = tasks.later(cfg.seconds * 20L, () -> {
            ShownBar shown = bars.get(id);
            // Compared by identity: if showBar ran again for this player, the map holds the newer
            // bar and this stale timer leaves it alone.
            if (shown != null && shown.bar == bar) {
                bars.remove(id);
                bar.removeAll();
            }
        });
        // Stored together with its timer so that hideBar can cancel the timer when the bar is
        // removed early.
        bars.put(id, new ShownBar(bar, hide));
    }

    /** SOLID for no segments, otherwise the matching SEGMENTED_ style. */
    private static BarStyle style(Ad.Bar cfg) {
        int segments = cfg.segments();
        // For example, 6 segments gives SEGMENTED_6. The count must name a BarStyle constant, or
        // valueOf throws.
        return segments == 0 ? BarStyle.SOLID : BarStyle.valueOf("SEGMENTED_" + segments);
    }

    /** Remove the player's shown boss bar, if any. */
    public void hideBar(Player player) {
        // Does nothing for a player who has no tracked bar.
        ShownBar shown = bars.remove(player.getUniqueId());
        if (shown != null) {
            shown.hide();
        }
    }

    /** Remove every shown bar. */
    public void hideAll() {
        // The values are copied and the map is cleared before hiding, so the map is never changed
        // while it is being iterated.
        List<ShownBar> all = new ArrayList<>(bars.values());
        bars.clear();
        for (ShownBar shown : all) {
            shown.hide();
        }
    }

    /** A boss bar with its hide-timer, so the pair can never drift apart. */
    private static final class ShownBar {

        final BossBar bar;
        final BukkitTask timer;

        ShownBar(BossBar bar, BukkitTask timer) {
            this.bar = bar;
            this.timer = timer;
        }

        void hide() {
            // The timer is cancelled first so it cannot fire after an early hide.
            if (timer != null) {
                timer.cancel();
            }
            bar.removeAll();
        }
    }
}
