/*
 * BungeeCord entry point that loads the proxy settings, keeps them in one volatile Settings field
 * and runs a repeating scheduler task that broadcasts each Rotation pick through AdService.
 * onEnable reads the file, or falls back to the defaults with sending off, then registers the
 * command and listener and starts the cycle and the optional update check. reload and setEnabled
 * both re-read the file, swap the settings through apply and restart the cycle so a new cooldown
 * or ad list takes effect. When either fails, the previous settings stay in place. send is the
 * single path for player-facing messages.
 */
package com.zentelio.dsads9.bungee;

import com.zentelio.dsads9.ads.Ad;
import com.zentelio.dsads9.ads.Rotation;
import com.zentelio.dsads9.bungee.ads.AdService;
import com.zentelio.dsads9.bungee.command.AdsCommand;
import com.zentelio.dsads9.bungee.listener.PlayerListener;
import com.zentelio.dsads9.bungee.util.Logs;
import com.zentelio.dsads9.config.ConfigException;
import com.zentelio.dsads9.config.ConfigFile;
import com.zentelio.dsads9.config.Settings;
import com.zentelio.dsads9.config.YamlTree;
import com.zentelio.dsads9.text.BungeeChat;
import com.zentelio.dsads9.text.Messages;
import com.zentelio.dsads9.text.Msg;
import com.zentelio.dsads9.text.Ph;
import com.zentelio.dsads9.text.Text;
import com.zentelio.dsads9.util.UpdateChecker;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;

/**
 * DS-Ads on BungeeCord: sends a rotating ad on a fixed cooldown, read from
 * <code>Settings-Proxy.yml</code>.
 */
public final class DSAds extends Plugin {

	/** The settings file of the proxy. */
	private static final String TEMPLATE = "Settings-Proxy.yml";

	/**
	 * Message texts, reloaded from the same tree each time settings are applied.
	 */
	private final Messages messages = new Messages();
	private final Rotation rotation = new Rotation();

	/** Swapped whole by reload, read by the rotation and by listener threads. */
	private volatile Settings settings;

	private Logs logs;
	private ConfigFile configFile;
	private AdService ads;
	/**
	 * The running broadcast task, or null when sending is off or there are no ads; only changed
	 * inside the synchronized start and stop methods.
	 */
	private ScheduledTask cycle;
	private UpdateChecker updates;

	/** The newer version found by the update check, or null. */
	private volatile String update;

	/** Set only once onEnable finished. */
	private boolean ready;

	@Override
	public void onEnable() {

		long started = System.currentTimeMillis();
		this.logs = new Logs(this.getLogger());
		this.logs.info("Starting DS-Ads v" + this.getDescription().getVersion()
				+ " on " + this.getProxy().getName() + ' ' + this.getProxy().getVersion()
				+ " (Java " + System.getProperty("java.version") + ')');

		// Created before any read, because read, defaults and setEnabled all go through it.
		this.configFile = new ConfigFile(this.getDataFolder().toPath(), TEMPLATE, this.getDescription().getVersion());
		this.ads = new AdService(this);

		try {
			// report is true so every settings warning is logged at start-up.
			this.apply(this.read(), true);
		} catch (IOException | ConfigException e) {
			this.logs.error("Settings.yml cannot be read: " + e.getMessage());
			this.logs.error("It was not changed. DS-Ads sends nothing until it is fixed and /ads reload is run.");
			// settings must not stay null, since restartCycle, checkUpdates and summary read it
			// right after this block.
			YamlTree tree = this.defaults();
			this.settings = Settings.off(tree, Settings.Platform.PROXY);
			this.messages.load(tree);
		}

		this.getProxy().getPluginManager().registerCommand(this, new AdsCommand(this));
		this.getProxy().getPluginManager().registerListener(this, new PlayerListener(this));

		this.restartCycle();
		this.checkUpdates();

		// onDisable only cleans up after this point, so a start that threw earlier skips stopCycle
		// and hideAll on fields that may be unset.
		this.ready = true;

		this.logs.success("DS-Ads enabled in " + (System.currentTimeMillis() - started)
				+ " ms (" + this.summary() + ").");
	}

	@Override
	public void onDisable() {
		if (!this.ready) {
			return;
		}
		this.ready = false;

		this.stopCycle();
		// The cycle is cancelled first so the scheduler starts no further broadcast once hiding
		// begins.
		this.ads.hideAll();

		this.logs.info("DS-Ads disabled.");
	}

	// ---------------- settings ----------------

	/** The shipped defaults, used when the settings file cannot be read. */
	private YamlTree defaults() {
		try {
			return this.configFile.defaults();
		} catch (IOException | ConfigException ignored) {
			/* Falling back to an empty tree still leaves /ads working. */
			return YamlTree.empty();
		}
	}

	private YamlTree read() throws IOException, ConfigException {
		// load reports whether the file was new and, when it upgraded an older file, the backup
		// path; both are only logged here.
		ConfigFile.Result result = this.configFile.load();
		if (result.created) {
			this.logs.success("Settings.yml created.");
		}
		if (result.backup != null) {
			this.logs.success("Settings.yml updated to 9.1 keeping your values and ads (backup: old-configs/"
					+ result.backup.getFileName() + ").");
		}
		return result.tree;
	}

	private void apply(YamlTree tree, boolean report) {
		// Built completely before the single assignment below, so readers see either the old
		// Settings or the new one, never a mix.
		Settings fresh = Settings.from(tree, Settings.Platform.PROXY);
		if (report) {
			for (String warning : fresh.warnings()) {
				this.logs.warn(warning);
			}
		}
		this.messages.load(tree);
		this.logs.setDebug(fresh.debug());
		this.settings = fresh;
	}

	private String summary() {
		// Read once into a local so all values come from the same Settings even if a reload swaps
		// it meanwhile.
		Settings fresh = this.settings;
		if (!fresh.enabled()) {
			return "sending is off";
		}
		return fresh.ads().size() + " ads, one every " + fresh.cooldownSeconds() + " s"
				+ (fresh.welcome() != null ? ", welcome ad on" : "");
	}

	// ---------------- update check ----------------

	private void checkUpdates() {
		// Decided only at start-up, so turning the checker on through reload starts no check.
		if (!this.settings.updateChecker()) {
			return;
		}
		this.updates = new UpdateChecker();
		String current = this.getDescription().getVersion();
		// The callback runs whenever the check completes, so update is written outside the
		// caller's thread, hence volatile; null means no newer version.
		this.updates.check(current).thenAccept(newer -> {
			if (newer == null) {
				return;
			}
			this.update = newer;
			this.logs.warn("DS-Ads " + newer + " is available (this proxy runs " + current
					+ "): https://www.spigotmc.org/resources/" + 113438);
		});
	}

	/** Tells a player allowed to manage the plugin about a newer version. */
	public void notifyUpdate(ProxiedPlayer player) {
		if (this.update == null || !player.hasPermission(this.settings.permissions().manage())) {
			return;
		}
		// Delayed two seconds, so the connection is checked again in case the player has left.
		this.getProxy().getScheduler().schedule(this, () -> {
			if (player.isConnected()) {
				this.send(player, Msg.UPDATE_AVAILABLE, Ph.of("version", this.update,
						"current", this.getDescription().getVersion()));
			}
		}, 2L, TimeUnit.SECONDS);
	}

	// ---------------- loop ----------------

	private synchronized void restartCycle() {
		// The old task is always cancelled first, so a reload never leaves two cycles running.
		this.stopCycle();

		Settings fresh = this.settings;
		if (!fresh.enabled() || fresh.ads().isEmpty()) {
			return;
		}

		// The initial delay equals the period, so the first ad goes out one full cooldown after
		// start or reload: a cooldown of 300 sends at 300 s, 600 s and so on.
		this.cycle = this.getProxy().getScheduler().schedule(this, this::sendNext,
				fresh.cooldownSeconds(), fresh.cooldownSeconds(), TimeUnit.SECONDS);
	}

	private synchronized void stopCycle() {
		if (this.cycle != null) {
			this.cycle.cancel();
		}
		this.cycle = null;
	}

	private void sendNext() {
		// Uses the current settings on every run; null means the list was empty.
		Ad ad = this.rotation.next(this.settings.ads());
		if (ad == null) {
			return;
		}
		int sent = this.ads.broadcast(ad);
		this.logs.debug("Ad '" + ad.name + "' sent to " + sent + " players.");
	}

	// ---------------- reload and toggle ----------------

	public void reload(CommandSender sender) {
		try {
			this.apply(this.read(), true);
		} catch (IOException | ConfigException e) {
			this.logs.error("Settings.yml cannot be read: " + e.getMessage());
			this.logs.error("The previous settings stay in use.");
			this.send(sender, Msg.RELOAD_FAILED, Ph.of("error", ConfigFile.problem(e)));
			return;
		}

		// Reached only on success: a failed read keeps both the old settings and the old cycle.
		this.restartCycle();
		this.send(sender, Msg.RELOADED, Ph.NONE);
		this.logs.success("Configuration reloaded by " + sender.getName() + " (" + this.summary() + ").");
	}

	/**
	 * Turns sending on or off and writes it to the settings file, so it lasts
	 * across restarts.
	 */
	public void setEnabled(boolean enabled, CommandSender sender) {
		try {
			// Written to disk first and then read back, so the settings in memory match what was
			// saved; report is false so a toggle does not log the warnings again.
			this.configFile.set("Plugin-Configuration.Enabled", enabled);
			this.apply(this.read(), false);
		} catch (IOException | ConfigException e) {
			// A ConfigException means the file could not be parsed; any other IOException may come
			// from the write.
			this.logs.error("Settings.yml" + (e instanceof ConfigException ? " cannot be read: " : " could not be updated: ")
					+ e.getMessage());
			this.logs.error("It was not changed.");
			this.send(sender, Msg.RELOAD_FAILED, Ph.of("error", ConfigFile.problem(e)));
			return;
		}

		this.restartCycle();
		if (!enabled) {
			// Only turning off hides what is shown; turning on just waits one cooldown for the
			// first ad.
			this.ads.hideAll();
		}

		this.send(sender, enabled ? Msg.ENABLED : Msg.DISABLED, Ph.NONE);
		this.logs.success("Sending turned " + (enabled ? "on" : "off") + " by " + sender.getName() + '.');
	}

	// ---------------- plumbing ----------------

	/**
	 * Sends a message, or does nothing when it is left blank - so a message can
	 * be turned off by emptying it.
	 */
	public void send(CommandSender to, Msg msg, Ph ph) {
		String text = this.messages.format(msg, ph);
		if (text.isEmpty()) {
			return;
		}
		/* Clients from protocol 735 on can show hex colors. */
		boolean hex = to instanceof ProxiedPlayer
				&& ((ProxiedPlayer) to).getPendingConnection().getVersion() >= AdService.MINECRAFT_1_16;
		// The console and any other non-player sender always get hex set to false.
		to.sendMessage(BungeeChat.convert(Text.parse(text), hex));
	}

	public Settings settings() {
		return this.settings;
	}

	public AdService ads() {
		return this.ads;
	}
}
