/*
 * Handles the /ads command: onCommand routes the first argument, in any letter case, to one of
 * four private handlers, and onTabComplete suggests values for the same argument positions. Each
 * handler first checks a permission node read from ConfigManager, then changes state only through
 * ConfigManager and AdManager, and replies through sendMsg as Adventure components. Reply texts
 * and permission nodes are looked up on every call, so after a reload the next command uses the
 * new values without rebuilding this object.
 */
package com.zentelio.ads.spigot.commands;

import com.zentelio.ads.spigot.ads.AdManager;
import com.zentelio.ads.spigot.config.ConfigManager;
import com.zentelio.ads.spigot.internal.ConsoleManager;
import com.zentelio.shaded.kyori.adventure.platform.bukkit.BukkitAudiences;
import com.zentelio.shaded.kyori.adventure.text.Component;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Manejador principal del comando {@code /ads}.
 * Incluye tab completion con {@link TabCompleter}.
 *
 * <p>Subcomandos:</p>
 * <ul>
 *   <li>{@code reload}        → Recargar configuración y scheduler.</li>
 *   <li>{@code enable}        → Habilitar el DS-Ads runtime.</li>
 *   <li>{@code disable}       → Deshabilitar el DS-Ads runtime.</li>
 *   <li>{@code send &lt;anuncio&gt; &lt;jugador|*&gt;} → Enviar anuncio a un jugador o a todos.</li>
 * </ul>
 *
 * <p>Todos los mensajes de respuesta son componentes Adventure, enviados
 * mediante {@link BukkitAudiences}.</p>
 */
public final class AdsCommand implements CommandExecutor, TabCompleter {

    /**
     * The order here is the order of tab suggestions; an entry added here also needs a matching
     * case in the onCommand switch, or typing it gives Unknown-Subcommand.
     */
    private static final List<String> SUBCOMANDOS = List.of("reload", "enable", "disable", "send");

    private final ConfigManager config;
    private final ConsoleManager console;
    private final AdManager adManager;
    /**
     * Adapter used by sendMsg so that both players and the console can receive Adventure
     * components.
     */
    private final BukkitAudiences audiences;

    public AdsCommand(@NotNull final ConfigManager config,
                      @NotNull final ConsoleManager console,
                      @NotNull final AdManager adManager,
                      @NotNull final BukkitAudiences audiences) {
        this.config = config;
        this.console = console;
        this.adManager = adManager;
        this.audiences = audiences;
    }

    @Override
    public boolean onCommand(@NotNull final CommandSender sender,
                             @NotNull final Command command,
                             @NotNull final String label,
                             @NotNull final String[] args) {
        // A bare /ads gets the same reply as an unknown subcommand.
        if (args.length == 0) {
            sendMsg(sender, config.getMensajePrefijado("Unknown-Subcommand"));
            return true;
        }
        switch (args[0].toLowerCase()) {
            case "reload"  -> ejecutarReload(sender);
            case "enable"  -> ejecutarEnable(sender);
            case "disable" -> ejecutarDisable(sender);
            case "send"    -> ejecutarSend(sender, args);
            default        -> sendMsg(sender, config.getMensajePrefijado("Unknown-Subcommand"));
        }
        // Always true, including on errors, so Bukkit never adds the plugin.yml usage text on top
        // of the configured replies.
        return true;
    }

    // ── Subcomandos ───────────────────────────────────────────────────────────

    private void ejecutarReload(final CommandSender sender) {
        if (!sender.hasPermission(config.getPermiso("Reload"))) {
            sendMsg(sender, config.getMensajePrefijado("No-Permission"));
            return;
        }
        // The file is reloaded first so that the debug flag on the next line is read from the new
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
        // setHabilitado also writes the flag to Settings.yml, so the enabled state survives a
        // restart.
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
        // The scheduler is stopped before boss bars are hidden, so no new bar appears after they
        // are cleared.
        adManager.detenerScheduler();
        adManager.ocultarTodosBossBars();
        sendMsg(sender, config.getMensajePrefijado("Disabled"));
    }

    private void ejecutarSend(final CommandSender sender, final String[] args) {
        // Permission is checked before argument count, so a sender without the node never sees the
        // usage text.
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

        // Exact, case-sensitive match against the keys under Ads-Configuration, with Cooldown
        // excluded.
        if (!config.getNombresAnuncios().contains(nombreAnuncio)) {
            sendMsg(sender, config.getMensajePrefijado("Ad-Not-Found"));
            return;
        }

        if (objetivo.equals("*")) {
            final int enviados = adManager.broadcastAnuncio(nombreAnuncio);
            // The raw text is used so {count} can be replaced before MiniMessage parsing; e.g.
            // "Sent to {count} players" with 5 recipients becomes "Sent to 5 players". The prefix
            // is prepended by hand, as getMensajePrefijado does.
            final String mensajeCrudo = config.getMensajeCrudo("Sent-All")
                    .replace("{count}", String.valueOf(enviados));
            sendMsg(sender, config.deserializar(
                    Optional.ofNullable(config.getMensajeCrudo("Prefix")).orElse("") + mensajeCrudo));
        } else {
            // Null when no matching player is online, which is reported as Player-Not-Found.
            final Player jugadorObjetivo = sender.getServer().getPlayer(objetivo);
            if (jugadorObjetivo == null) {
                sendMsg(sender, config.getMensajePrefijado("Player-Not-Found"));
                return;
            }
            adManager.enviarAnuncioAJugador(jugadorObjetivo, nombreAnuncio);
            sendMsg(sender, config.getMensajePrefijado("Sent-Player"));
        }
    }

    // ── Tab Completion ────────────────────────────────────────────────────────

    @Override
    @NotNull
    public List<String> onTabComplete(@NotNull final CommandSender sender,
                                       @NotNull final Command command,
                                       @NotNull final String alias,
                                       @NotNull final String[] args) {

        if (args.length == 1) {
            // Lower-cased prefix match over the subcommands: "RE" gives [reload], and an empty
            // argument gives all four.
            return SUBCOMANDOS.stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("send")) {
            // Ad names are matched by case-sensitive prefix, the same way ejecutarSend checks
            // them.
            return config.getNombresAnuncios().stream()
                    .filter(n -> n.startsWith(args[1]))
                    .collect(Collectors.toList());
        }

        if (args.length == 3 && args[0].equalsIgnoreCase("send")) {
            // Online player names are matched by case-insensitive prefix.
            final List<String> sugerencias = sender.getServer().getOnlinePlayers().stream()
                    .map(OfflinePlayer::getName)
                    .filter(n -> n.toLowerCase().startsWith(args[2].toLowerCase()))
                    .collect(Collectors.toList());
            // "*" is put first and offered whatever the typed prefix is.
            sugerencias.add(0, "*");
            return sugerencias;
        }

        // Positions past the third, and second or third positions under other subcommands, get no
        // suggestions.
        return List.of();
    }

    // ── Utilidades ────────────────────────────────────────────────────────────

    /**
     * Envía un {@link Component} al emisor mediante {@link BukkitAudiences}.
     */
    private void sendMsg(final CommandSender sender, final Component component) {
        // Wrapping the sender with the audiences adapter delivers the component to players and to
        // the console alike.
        audiences.sender(sender).sendMessage(component);
    }
}
