/*
 * Handles the proxy command /ads and its tab completion. execute sends the first argument,
 * lower-cased, to one of four handlers. Each handler checks its own permission node, read from
 * ConfigManager, before it acts. Every reply is a MiniMessage component sent through the sender's
 * Adventure audience. Reload, enable and disable change state held by ConfigManager and AdManager.
 * Send checks the ad name against the configured ads, then asks AdManager to deliver that ad to
 * one player or to everyone.
 */
package com.zentelio.ads.bungee.commands;

import com.zentelio.ads.bungee.ads.AdManager;
import com.zentelio.ads.bungee.config.ConfigManager;
import com.zentelio.ads.bungee.internal.ConsoleManager;
import com.zentelio.shaded.kyori.adventure.platform.bungeecord.BungeeAudiences;
import com.zentelio.shaded.kyori.adventure.text.Component;

import java.util.List;
import java.util.stream.Collectors;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

import org.jetbrains.annotations.NotNull;

/**
 * Comando {@code /ads} (alias {@code /dsads}) para BungeeCord, con tab completion.
 *
 * <p>Subcomandos: {@code reload}, {@code enable}, {@code disable} y
 * {@code send <anuncio> <jugador|*>}; cada uno comprueba su propio permiso.</p>
 */
public final class AdsCommand extends Command implements TabExecutor {

    /**
     * These are lower-case because both execute and tab completion lower-case the typed word
     * before they compare it with these names.
     */
    private static final List<String> SUBCOMANDOS = List.of("reload", "enable", "disable", "send");

    private final ConfigManager config;
    private final ConsoleManager console;
    private final AdManager adManager;
    private final BungeeAudiences audiences;

    public AdsCommand(@NotNull final ConfigManager config,
                      @NotNull final ConsoleManager console,
                      @NotNull final AdManager adManager,
                      @NotNull final BungeeAudiences audiences) {
        // Sin permiso a nivel de comando: cada subcomando comprueba el suyo.
        super("ads", null, "dsads");
        this.config = config;
        this.console = console;
        this.adManager = adManager;
        this.audiences = audiences;
    }

    @Override
    public void execute(@NotNull final CommandSender sender, @NotNull final String[] args) {
        // A bare /ads gets the same unknown-subcommand reply as a word that is not recognised.
        if (args.length == 0) {
            sendMsg(sender, config.getMensajePrefijado("Unknown-Subcommand"));
            return;
        }
        switch (args[0].toLowerCase()) {
            case "reload"  -> ejecutarReload(sender);
            case "enable"  -> ejecutarEnable(sender);
            case "disable" -> ejecutarDisable(sender);
            case "send"    -> ejecutarSend(sender, args);
            default        -> sendMsg(sender, config.getMensajePrefijado("Unknown-Subcommand"));
        }
    }

    // ── Subcomandos ───────────────────────────────────────────────

    private void ejecutarReload(final CommandSender sender) {
        // The node name comes from the Permissions section of Settings.yml, so the file decides
        // which permission guards each subcommand.
        if (!sender.hasPermission(config.getPermiso("Reload"))) {
            sendMsg(sender, config.getMensajePrefijado("No-Permission"));
            return;
        }
        // The file is reloaded first, so the debug flag and adManager.recargar both read the new
        // values.
        config.cargarConfig();
        console.setDebugHabilitado(config.isDebugHabilitado());
        adManager.recargar();
        sendMsg(sender, config.getMensajePrefijado("Reloaded"));
        console.exito("Configuration reloaded by: " + sender.getName());
    }

    private void ejecutarEnable(final CommandSender sender) {
        if (!sender.hasPermission(config.getPermiso("Manage"))) {
            sendMsg(sender, config.getMensajePrefijado("No-Permission"));
            return;
        }
        // setHabilitado also saves the flag to Settings.yml, so the enabled state is kept across
        // later reloads.
        config.setHabilitado(true);
        adManager.iniciarScheduler();
        sendMsg(sender, config.getMensajePrefijado("Enabled"));
    }

    private void ejecutarDisable(final CommandSender sender) {
        if (!sender.hasPermission(config.getPermiso("Manage"))) {
            sendMsg(sender, config.getMensajePrefijado("No-Permission"));
            return;
        }
        config.setHabilitado(false);
        adManager.detenerScheduler();
        // This hides boss bars already on screen right away, so they do not stay until they
        // expire.
        adManager.ocultarTodosBossBars();
        sendMsg(sender, config.getMensajePrefijado("Disabled"));
    }

    private void ejecutarSend(final CommandSender sender, final String[] args) {
        if (!sender.hasPermission(config.getPermiso("Send"))) {
            sendMsg(sender, config.getMensajePrefijado("No-Permission"));
            return;
        }
        // /ads send <anuncio> <jugador|*>
        if (args.length < 3) {
            sendMsg(sender, config.getMensajePrefijado("Usage-Send"));
            return;
        }

        final String nombreAnuncio = args[1];
        final String objetivo      = args[2];

        // Ad names must match the Ads-Configuration keys exactly, with case, while the subcommand
        // word ignores case.
        if (!config.getNombresAnuncios().contains(nombreAnuncio)) {
            sendMsg(sender, config.getMensajePrefijado("Ad-Not-Found"));
            return;
        }

        if (objetivo.equals("*")) {
            final int enviados = adManager.broadcastAnuncio(nombreAnuncio);
            // {count} se sustituye en el texto crudo, antes de MiniMessage.
            final String mensajeCrudo = config.getMensajeCrudo("Sent-All")
                    .replace("{count}", String.valueOf(enviados));
            // The prefix and message are joined here rather than with getMensajePrefijado, because
            // {count} must be filled in first. For example, 12 sent replaces {count} with 12
            // before parsing.
            sendMsg(sender, config.deserializar(config.getMensajeCrudo("Prefix") + mensajeCrudo));
        } else {
            // This looks up an online player by name and gives null when none matches.
            final ProxiedPlayer jugador = ProxyServer.getInstance().getPlayer(objetivo);
            if (jugador == null) {
                sendMsg(sender, config.getMensajePrefijado("Player-Not-Found"));
                return;
            }
            adManager.enviarAnuncioAJugador(jugador, nombreAnuncio);
            sendMsg(sender, config.getMensajePrefijado("Sent-Player"));
        }
    }

    // ── Tab Completion ────────────────────────────────────────────

    @Override
    public Iterable<String> onTabComplete(@NotNull final CommandSender sender, @NotNull final String[] args) {
        // Subcommands are matched by lower-cased prefix, so typing "RE" suggests reload.
        if (args.length == 1) {
            return SUBCOMANDOS.stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("send")) {
            return config.getNombresAnuncios().stream()
                    .filter(n -> n.startsWith(args[1]))
                    .collect(Collectors.toList());
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("send")) {
            // Player names are matched ignoring case, while ad names above must match case
            // exactly.
            final List<String> sugerencias = ProxyServer.getInstance().getPlayers().stream()
                    .map(ProxiedPlayer::getName)
                    .filter(n -> n.toLowerCase().startsWith(args[2].toLowerCase()))
                    .collect(Collectors.toList());
            // "*" is added at the front whatever has been typed, so the all-players target is
            // always offered.
            sugerencias.add(0, "*");
            return sugerencias;
        }
        // There are no suggestions past the third argument or for subcommands other than send.
        return List.of();
    }

    // ── Utilidades ────────────────────────────────────────────────

    private void sendMsg(final CommandSender sender, final Component component) {
        // The sender is wrapped as an Adventure audience, so both the console and players receive
        // component messages.
        audiences.sender(sender).sendMessage(component);
    }
}
