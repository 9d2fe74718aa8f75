/*
 * Runs a proxy command whose first argument picks one of four actions: reload the settings, switch
 * the plugin on or off, or push a named ad to one player or to everyone. Each action first checks
 * a permission node read from the configuration. Every reply is a prefixed message looked up there
 * as well. Reload, enable and disable change state held by the configuration and ad manager
 * objects passed in. Tab completion offers subcommands first, then ad names, then online usernames
 * plus the wildcard, depending on how many arguments are typed.
 */
package com.zentelio.ads.velocity.commands;

import com.zentelio.ads.velocity.ads.AdManager;
import com.zentelio.ads.velocity.config.ConfigManager;
import com.zentelio.ads.velocity.internal.ConsoleManager;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public final class AdsCommand implements SimpleCommand {

    /**
     * These are the completion candidates for the first argument. They must match the case labels
     * in execute, which compares them against a lowercased argument.
     */
    private static final List<String> SUBCOMANDOS = Arrays.asList("reload", "enable", "disable", "send");

    private final ProxyServer proxy;
    private final ConfigManager config;
    private final ConsoleManager console;
    private final AdManager adManager;

    public AdsCommand(
            @NotNull ProxyServer proxy,
            @NotNull ConfigManager config,
            @NotNull ConsoleManager console,
            @NotNull AdManager adManager
    ) {
        this.proxy      = proxy;
        this.config     = config;
        this.console    = console;
        this.adManager  = adManager;
    }

    @Override
    public void execute(@NotNull final Invocation invocation) {
        final CommandSource sender = invocation.source();
        final String[] args = invocation.arguments();

        // A bare command with no arguments gets the same reply as an unrecognised subcommand.
        if (args.length == 0) {
            sender.sendMessage(config.getMensajePrefijado("Unknown-Subcommand"));
            return;
        }

        // Lowercasing makes subcommands case-insensitive, so RELOAD and Reload both reach the
        // reload branch.
        switch (args[0].toLowerCase()) {
            case "reload" -> ejecutarReload(sender);
            case "enable" -> ejecutarEnable(sender);
            case "disable" -> ejecutarDisable(sender);
            case "send" -> ejecutarSend(sender, args);
            default -> sender.sendMessage(config.getMensajePrefijado("Unknown-Subcommand"));
        }
    }

    private void ejecutarReload(@NotNull final CommandSource sender) {
        if (!sender.hasPermission(config.getPermiso("Reload"))) {
            sender.sendMessage(config.getMensajePrefijado("No-Permission"));
            return;
        }
        // Order matters: the file is reread first so that the debug flag and the ad manager reload
        // both see the new values rather than the old map.
        config.cargarConfig();
        console.setDebugHabilitado(config.isDebugHabilitado());
        adManager.recargar();
        sender.sendMessage(config.getMensajePrefijado("Reloaded"));
        console.exito("Configuration reloaded by " + obtenerNombre(sender) + ".");
    }

    private void ejecutarEnable(@NotNull final CommandSource sender) {
        if (!sender.hasPermission(config.getPermiso("Manage"))) {
            sender.sendMessage(config.getMensajePrefijado("No-Permission"));
            return;
        }
        // The new state is written back to the settings file before the scheduler starts, so it
        // survives a later reload or restart.
        config.setHabilitado(true);
        adManager.iniciarScheduler();
        sender.sendMessage(config.getMensajePrefijado("Enabled"));
        console.exito("Plugin enabled by " + obtenerNombre(sender) + ".");
    }

    private void ejecutarDisable(@NotNull final CommandSource sender) {
        if (!sender.hasPermission(config.getPermiso("Manage"))) {
            sender.sendMessage(config.getMensajePrefijado("No-Permission"));
            return;
        }
        config.setHabilitado(false);
        adManager.detenerScheduler();
        sender.sendMessage(config.getMensajePrefijado("Disabled"));
        console.advertencia("Plugin disabled by " + obtenerNombre(sender) + ".");
    }

    private void ejecutarSend(@NotNull final CommandSource sender, @NotNull final String[] args) {
        if (!sender.hasPermission(config.getPermiso("Send"))) {
            sender.sendMessage(config.getMensajePrefijado("No-Permission"));
            return;
        }
        // Sending needs the subcommand, an ad name and a target; arguments after the third are
        // ignored.
        if (args.length < 3) {
            sender.sendMessage(config.getMensajePrefijado("Usage-Send"));
            return;
        }

        final String nombreAnuncio = args[1];
        final String objetivo = args[2];

        // The ad name must match a key under Ads-Configuration exactly, case included. This check
        // runs before the target is resolved, so an unknown ad with an unknown player reports
        // Ad-Not-Found.
        if (!config.getNombresAnuncios().contains(nombreAnuncio)) {
            sender.sendMessage(config.getMensajePrefijado("Ad-Not-Found"));
            return;
        }

        // An asterisk target broadcasts, and the returned count fills every {count} in the
        // Sent-All message; a count of 12 shows as 12.
        if ("*".equals(objetivo)) {
            final int count = adManager.broadcastAnuncio(nombreAnuncio);
            sender.sendMessage(config.getMensajePrefijado("Sent-All")
                    .replaceText(builder -> builder.matchLiteral("{count}").replacement(String.valueOf(count))));
        } else {
            // Any other target is looked up among online players by username, and an offline or
            // misspelt name gets Player-Not-Found.
            final Player target = proxy.getPlayer(objetivo).orElse(null);
            if (target == null) {
                sender.sendMessage(config.getMensajePrefijado("Player-Not-Found"));
                return;
            }
            adManager.enviarAnuncioAJugador(target, nombreAnuncio);
            sender.sendMessage(config.getMensajePrefijado("Sent-Player"));
        }
    }

    @Override
    @NotNull
    public CompletableFuture<List<String>> suggestAsync(@NotNull final Invocation invocation) {
        final String[] args = invocation.arguments();

        // With zero or one argument the subcommand is completed: no input offers all four, and
        // "re" offers only reload.
        if (args.length <= 1) {
            final String parcial = args.length == 0 ? "" : args[0].toLowerCase();
            return CompletableFuture.completedFuture(
                    SUBCOMANDOS.stream()
                            .filter(s -> s.startsWith(parcial))
                            .collect(Collectors.toList())
            );
        }

        // After send, the second argument is matched by prefix ignoring case, but the names come
        // back exactly as written in the file.
        if (args.length == 2 && "send".equalsIgnoreCase(args[0])) {
            final String parcial = args[1].toLowerCase();
            return CompletableFuture.completedFuture(
                    config.getNombresAnuncios().stream()
                            .filter(nombre -> nombre.toLowerCase().startsWith(parcial))
                            .collect(Collectors.toList())
            );
        }

        // The third argument completes online usernames. The asterisk is added only when nothing,
        // or the asterisk itself, has been typed.
        if (args.length == 3 && "send".equalsIgnoreCase(args[0])) {
            final String parcial = args[2].toLowerCase();
            final List<String> sugerencias = proxy.getAllPlayers().stream()
                    .map(Player::getUsername)
                    .filter(nombre -> nombre.toLowerCase().startsWith(parcial))
                    .collect(Collectors.toList());
            if ("*".startsWith(parcial)) {
                sugerencias.add("*");
            }
            return CompletableFuture.completedFuture(sugerencias);
        }

        // Any other position, or any other subcommand, gets no suggestions.
        return CompletableFuture.completedFuture(List.of());
    }

    @NotNull
    private String obtenerNombre(@NotNull final CommandSource sender) {
        // Console and other non-player sources are logged under the fixed name Consola.
        return (sender instanceof Player) ? ((Player) sender).getUsername() : "Consola";
    }
}
