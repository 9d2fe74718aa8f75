/*
 * Runs the plugin's lifecycle on a Velocity proxy. At proxy start it reads the YAML config into a
 * Settings snapshot and message texts, registers the /ads command (alias /dsads) and the player
 * listener, schedules a repeating task that sends the next ad from the rotation, and may check for
 * updates. The reload and on/off commands rebuild the settings from the file and then restart that
 * task, so a new cooldown or ad list takes effect. The settings field is only ever replaced whole
 * by apply, so code that copies it into a local sees one consistent snapshot. AdService does the
 * delivery and also turns reply texts into components.
 */
package com.zentelio.dsads9.velocity;

import com.zentelio.dsads9.ads.Ad;
import com.zentelio.dsads9.ads.Rotation;
import com.zentelio.dsads9.config.ConfigException;
import com.zentelio.dsads9.config.ConfigFile;
import com.zentelio.dsads9.config.Settings;
import com.zentelio.dsads9.config.YamlTree;
import com.zentelio.dsads9.text.Messages;
import com.zentelio.dsads9.text.Msg;
import com.zentelio.dsads9.text.Ph;
import com.zentelio.dsads9.util.UpdateChecker;
import com.zentelio.dsads9.velocity.ads.AdService;
import com.zentelio.dsads9.velocity.command.AdsCommand;
import com.zentelio.dsads9.velocity.listener.PlayerListener;
import com.zentelio.dsads9.velocity.util.Logs;
import com.google.inject.Inject;
import com.velocitypowered.api.command.CommandMeta;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.scheduler.ScheduledTask;

import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * DS-Ads main class.
 * The lifecycle (startup, commands, reload) lives here and the ad broadcasting in
 * {@link AdService}.
 */
public final class DSAds {

    private static final String TEMPLATE = "Settings-Proxy.yml";

    private final ProxyServer proxy;
    private final Logs logs;
    private final Path folder;

    private final Messages messages = new Messages();
    /**
     * Created once and never replaced, so the rotation position carries over reloads; each call to
     * next is handed the ad list that is current at that moment.
     */
    private final Rotation rotation = new Rotation();

    /**
     * Volatile because scheduler threads read it in sendNext and notifyUpdate while command
     * threads replace it in apply.
     */
    private volatile Settings settings;
    private ConfigFile configFile;

    private AdService ads;

    /**
     * Only touched inside the synchronized restartCycle and stopCycle, so a reload can never leave
     * two repeating tasks running.
     */
    private ScheduledTask cycle;
    private UpdateChecker updates;
    /**
     * Stays null until the asynchronous update check reports a newer version; volatile because the
     * check's callback writes it from another thread.
     */
    private volatile String update;
    /**
     * Set only at the end of a complete startup, so onShutdown does nothing if initialisation
     * never finished.
     */
    private boolean ready;

    @Inject
    public DSAds(ProxyServer proxy, Logger logger, @DataDirectory Path folder) {
        this.proxy = proxy;
        this.logs = new Logs(logger);
        this.folder = folder;
    }

    @Subscribe
    public void onInitialize(ProxyInitializeEvent event) {
        long start = System.currentTimeMillis();
        logs.info("Starting DS-Ads v" + version() + " on " + proxy.getVersion().getName() + " "
                + proxy.getVersion().getVersion() + " (Java " + System.getProperty("java.version") + ")");
        // Both are built before the config is read because the fallback path below needs
        // configFile and every reply sent through send() needs ads.
        configFile = new ConfigFile(folder, TEMPLATE, version());
        ads = new AdService(this);

        try {
            apply(read(), true);
        } catch (IOException | ConfigException e) {
            // Same as reload(): a config that cannot be read is reported, never rewritten.
            // The plugin starts but stays off until the file is fixed and /ads reload is run again.
            logs.error("Settings.yml cannot be read: " + e.getMessage());
            logs.error("It was not changed. DS-Ads sends nothing until it is fixed and /ads reload is run.");
            // Falls back to the template's values with sending switched off, so messages still
            // work and restartCycle below schedules nothing.
            YamlTree defaults = defaults();
            settings = Settings.off(defaults, Settings.Platform.PROXY);
            messages.load(defaults);
        }

        // Registered even when the config failed, so /ads reload can still be run once the file is
        // fixed.
        CommandMeta meta = proxy.getCommandManager().metaBuilder("ads").aliases("dsads").build();
        proxy.getCommandManager().register(meta, new AdsCommand(this));
        proxy.getEventManager().register(this, new PlayerListener(this));

        restartCycle();
        checkUpdates();

        // Set last so a failure anywhere above leaves onShutdown a no-op.
        ready = true;
        logs.success("DS-Ads enabled in " + (System.currentTimeMillis() - start) + " ms ("
                + summary() + ").");
    }

    @Subscribe
    public void onShutdown(ProxyShutdownEvent event) {
        if (!ready) return;
        ready = false;
        stopCycle();
        // The cycle is stopped first so no further ads are scheduled, then bars players still see
        // are taken down.
        ads.hideAll();
        logs.info("DS-Ads disabled.");
    }

    // -------------------------------------------------------------------------
    // Configuration
    // -------------------------------------------------------------------------

    private String version() {
        // Read from the plugin description; "unknown" when the description carries no version.
        return proxy.getPluginManager().fromInstance(this)
                .flatMap(c -> c.getDescription().getVersion())
                .orElse("unknown");
    }

    /**
     * Used only on the error path, so a second failure yields an empty tree instead of an
     * exception that would abort startup.
     */
    private YamlTree defaults() {
        try {
            return configFile.defaults();
        } catch (IOException | ConfigException e) {
            return YamlTree.empty();
        }
    }

    /**
     * Load the config, reporting when it was created or updated from an old file.
     * If anything here throws, the caller keeps the previous settings.
     */
    private YamlTree read() throws IOException, ConfigException {
        // created is true when the file did not exist yet; backup is non-null only when an older
        // file was migrated and a copy saved.
        ConfigFile.Result result = configFile.load();
        if (result.created) logs.success("Settings.yml created.");
        if (result.backup != null)
            logs.success("Settings.yml updated to 9.1"
                    + " keeping your values and ads (backup: old-configs/"
                    + result.backup.getFileName() + ").");
        return result.tree;
    }

    /**
     * The new Settings is built first and assigned last, so readers switch to it only after
     * messages and the debug level are already updated.
     */
    private void apply(YamlTree tree, boolean report) {
        Settings next = Settings.from(tree, Settings.Platform.PROXY);
        // setEnabled passes false so toggling does not repeat warnings already shown on the last
        // load or reload.
        if (report) {
            for (String warning : next.warnings()) logs.warn(warning);
        }
        messages.load(tree);
        logs.setDebug(next.debug());
        settings = next;
    }

    private String summary() {
        // Copied to a local so all reads below use one snapshot; for 3 ads, a 60 s cooldown and a
        // welcome ad the result is "3 ads, one every 60 s, welcome ad on".
        Settings s = settings;
        if (!s.enabled()) return "sending is off";
        return s.ads().size() + " ads, one every " + s.cooldownSeconds() + " s"
                + (s.welcome() != null ? ", welcome ad on" : "");
    }

    // -------------------------------------------------------------------------
    // Updates
    // -------------------------------------------------------------------------

    private void checkUpdates() {
        // Only called from onInitialize, so this setting is read once per proxy start.
        if (!settings.updateChecker()) return;
        updates = new UpdateChecker();
        String current = version();
        updates.check(current).thenAccept(newer -> {
            // A null result means no newer version exists.
            if (newer == null) return;
            update = newer;
            logs.warn("DS-Ads " + newer + " is available (this proxy runs " + current
                    + "): https://www.spigotmc.org/resources/113438");
        });
    }

    /** Tell an administrator that an update exists, once they are likely listening. */
    public void notifyUpdate(Player player) {
        // Players without the manage permission get nothing; the 2 s delay lets the message arrive
        // after the join traffic, and the task rechecks isActive because the player may leave in
        // between.
        if (update == null || !player.hasPermission(settings.permissions().manage())) return;
        proxy.getScheduler().buildTask(this, () -> {
            if (player.isActive())
                send(player, Msg.UPDATE_AVAILABLE, Ph.of("version", update, "current", version()));
        }).delay(2, TimeUnit.SECONDS).schedule();
    }

    // -------------------------------------------------------------------------
    // The rotation cycle
    // -------------------------------------------------------------------------

    private synchronized void restartCycle() {
        // The old task is always cancelled first; with cooldownSeconds 60 the first ad goes out 60
        // s after every (re)start and then every 60 s, so a reload resets the countdown.
        stopCycle();
        Settings s = settings;
        // Nothing is scheduled when sending is off or the list is empty, leaving cycle null.
        if (!s.enabled() || s.ads().isEmpty()) return;

        cycle = proxy.getScheduler().buildTask(this, this::sendNext)
                .delay(s.cooldownSeconds(), TimeUnit.SECONDS)
                .repeat(s.cooldownSeconds(), TimeUnit.SECONDS)
                .schedule();
    }

    private synchronized void stopCycle() {
        if (cycle != null) cycle.cancel();
        cycle = null;
    }

    /** Send the next ad in the rotation to every player it is meant for. */
    private void sendNext() {
        // Settings is read fresh on every run, so an ad list changed by reload is used at once; a
        // null result skips this turn.
        Ad ad = rotation.next(settings.ads());
        if (ad == null) return;
        int sent = ads.broadcast(ad);
        logs.debug("Ad '" + ad.name + "' sent to " + sent + " players.");
    }

    // -------------------------------------------------------------------------
    // Commands
    // -------------------------------------------------------------------------

    public void reload(CommandSource source) {
        try {
            apply(read(), true);
        } catch (IOException | ConfigException e) {
            // The file cannot be read: report it and keep running with the settings
            // that are already in use. Never overwrite the user's file.
            logs.error("Settings.yml cannot be read: " + e.getMessage());
            logs.error("The previous settings stay in use.");
            // The log gets the raw exception message while the sender gets the text from
            // ConfigFile.problem.
            send(source, Msg.RELOAD_FAILED, Ph.of("error", ConfigFile.problem(e)));
            return;
        }
        // Only reached after a successful apply, so the cycle restarts with the new cooldown and
        // ads.
        restartCycle();
        send(source, Msg.RELOADED, Ph.NONE);
        logs.success("Configuration reloaded by " + name(source) + " (" + summary() + ").");
    }

    /**
     * {@code /ads on} and {@code /ads off}: turn sending on or off without editing the YAML by hand.
     * The change is written to the config file so it survives a restart.
     */
    public void setEnabled(boolean enabled, CommandSource source) {
        try {
            // The key is written to the file first and the whole file read back, so the running
            // settings always match what is on disk.
            configFile.set("Plugin-Configuration.Enabled", enabled);
            apply(read(), false);
        } catch (IOException | ConfigException e) {
            // A ConfigException means the file could not be parsed; an IOException means the write
            // or read itself failed.
            logs.error("Settings.yml"
                    + (e instanceof ConfigException ? " cannot be read: " : " could not be updated: ")
                    + e.getMessage());
            logs.error("It was not changed.");
            send(source, Msg.RELOAD_FAILED, Ph.of("error", ConfigFile.problem(e)));
            return;
        }
        restartCycle();
        // Stopping the cycle alone would leave current bars on screen until their own timers ran
        // out.
        if (!enabled) ads.hideAll();
        send(source, enabled ? Msg.ENABLED : Msg.DISABLED, Ph.NONE);
        logs.success("Sending turned " + (enabled ? "on" : "off") + " by " + name(source) + ".");
    }

    public void send(CommandSource to, Msg msg, Ph ph) {
        String text = messages.format(msg, ph);
        // A message that formats to empty text is not sent at all.
        if (!text.isEmpty()) to.sendMessage(ads.parse(text));
    }

    private static String name(CommandSource source) {
        return source instanceof Player p ? p.getUsername() : "the console";
    }

    // -------------------------------------------------------------------------
    // Accessors
    // -------------------------------------------------------------------------

    public ProxyServer proxy() { return proxy; }
    public Settings settings() { return settings; }
    public AdService ads() { return ads; }
}
