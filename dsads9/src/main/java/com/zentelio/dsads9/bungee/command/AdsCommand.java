/*
 * Handles /ads, alias /dsads, and its tab completion on the proxy. execute lower-cases the first
 * argument and rejects unknown subcommands before checking that subcommand's permission from the
 * settings. It then hands reload and enable/disable to the plugin, and send to the local send
 * method. send resolves an ad by name and targets either one online player or, with *, everyone
 * broadcast accepts. Completion offers only the subcommands the sender may use, and after send it
 * offers ad names and online players, filtered by prefix.
 */
package com.zentelio.dsads9.bungee.command;

import com.zentelio.dsads9.ads.Ad;
import com.zentelio.dsads9.bungee.DSAds;
import com.zentelio.dsads9.config.Settings;
import com.zentelio.dsads9.text.Msg;
import com.zentelio.dsads9.text.Ph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

/** The /ads command of the proxy. */
public final class AdsCommand extends Command implements TabExecutor {

	/** The values offered at the first argument. */
	private static final List<String> SUBCOMMANDS = Arrays.asList("reload", "enable", "disable", "send");

	private final DSAds plugin;

	public AdsCommand(DSAds plugin) {
		// The null permission leaves access control to the per-subcommand checks in execute.
		super("ads", null, "dsads");
		this.plugin = plugin;
	}

	@Override
	public void execute(CommandSender sender, String[] args) {
		// No arguments gives an empty string, which is not in SUBCOMMANDS and so reports an
		// unknown subcommand.
		String sub = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);
		if (!SUBCOMMANDS.contains(sub)) {
			plugin.send(sender, Msg.UNKNOWN_SUBCOMMAND, Ph.NONE);
			return;
		}
		Settings settings = plugin.settings();
		if (!sender.hasPermission(settings.permissions().of(sub))) {
			plugin.send(sender, Msg.NO_PERMISSION, Ph.NONE);
			return;
		}
		switch (sub) {
			case "reload":
				plugin.reload(sender);
				break;
			case "enable":
			case "disable":
				// enable and disable share one call, told apart by the boolean.
				plugin.setEnabled(sub.equals("enable"), sender);
				break;
			default:
				send(sender, args, settings);
		}
	}

	/** /ads send <ad> <player|*> */
	private void send(CommandSender sender, String[] args, Settings settings) {
		// Fewer than three arguments, for example /ads send promo, shows the usage.
		if (args.length < 3) {
			plugin.send(sender, Msg.USAGE_SEND, Ph.NONE);
			return;
		}
		Ad ad = settings.ad(args[1]);
		if (ad == null) {
			plugin.send(sender, Msg.AD_NOT_FOUND, Ph.NONE);
			return;
		}
		// Only an exact * targets everyone, and the reply reports how many players broadcast
		// actually sent to.
		if (args[2].equals("*")) {
			int sent = plugin.ads().broadcast(ad);
			plugin.send(sender, Msg.SENT_ALL, Ph.of("count", sent));
			return;
		}
		ProxiedPlayer target = plugin.getProxy().getPlayer(args[2]);
		if (target == null) {
			plugin.send(sender, Msg.PLAYER_NOT_FOUND, Ph.NONE);
			return;
		}
		// Unlike broadcast, this goes straight to AdService.send and skips the server, permission,
		// place and inGame checks.
		plugin.ads().send(target, ad);
		plugin.send(sender, Msg.SENT_PLAYER, Ph.of("player", target.getName()));
	}

	@Override
	public Iterable<String> onTabComplete(CommandSender sender, String[] args) {
		Settings settings = plugin.settings();
		if (args.length == 1) {
			List<String> allowed = new ArrayList<>();
			for (String sub : SUBCOMMANDS) {
				if (sender.hasPermission(settings.permissions().of(sub))) {
					allowed.add(sub);
				}
			}
			return matching(allowed, args[0]);
		}
		// The second and third arguments complete only after send, in any case, and only for
		// senders with the send permission.
		if (args.length >= 2 && args[0].equalsIgnoreCase("send") && sender.hasPermission(settings.permissions().send())) {
			if (args.length == 2) {
				return matching(settings.adNames(), args[1]);
			}
			if (args.length == 3) {
				List<String> targets = new ArrayList<>();
				// * is offered first, alongside the online player names.
				targets.add("*");
				for (ProxiedPlayer player : plugin.getProxy().getPlayers()) {
					targets.add(player.getName());
				}
				return matching(targets, args[2]);
			}
		}
		return Collections.emptyList();
	}

	/** The values that start with what was already typed, ignoring case. */
	private static List<String> matching(List<String> options, String typed) {
		// Typing "Re" becomes "re", which keeps reload but not send; an empty string keeps every
		// option.
		String prefix = typed.toLowerCase(Locale.ROOT);
		List<String> out = new ArrayList<>();
		for (String option : options) {
			if (option.toLowerCase(Locale.ROOT).startsWith(prefix)) {
				out.add(option);
			}
		}
		return out;
	}

}
