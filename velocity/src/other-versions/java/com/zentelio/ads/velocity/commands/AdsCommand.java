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

/**
 * Comando raíz {@code /ads} (con alias {@code /dsads}) del plugin DS-Ads para Velocity.
 *
 * <p>Implementa {@link SimpleCommand} de Velocity. Las validaciones de permisos
 * y argumentos se realizan manualmente al inicio de {@link #execute}.
 *
 * <p>Subcomandos disponibles:
 * <ul>
 *   <li>{@code /ads reload} — recarga la configuración y reinicia el scheduler.</li>
 *   <li>{@code /ads enable} — activa el scheduler de anuncios automáticos.</li>
 *   <li>{@code /ads disable} — desactiva el scheduler de anuncios automáticos.</li>
 *   <li>{@code /ads send <nombre> <jugador|*>} — envía un anuncio a un jugador o a todos.</li>
 * </ul>
 *
 * <p>El tab-completion se ofrece mediante {@link SimpleCommand#suggestAsync}.
 */
public final class AdsCommand implements SimpleCommand {

    /**
     * Subcomandos disponibles, usados en el tab-completion.
     */
    private static final List<String> SUBCOMANDOS = Arrays.asList("reload", "enable", "disable", "send");

    /** Referencia al proxy de Velocity para acceder a jugadores conectados. */
    private final ProxyServer proxy;

    /** Configuración del plugin para leer keys de mensajes y permisos. */
    private final ConfigManager config;

    /** Consola del plugin para logs de DEBUG y acciones de administración. */
    private final ConsoleManager console;

    /**
     * Gestor central de anuncios. Delegado para el subcomando {@code send}
     * y para operaciones de habilitación/deshabilitación del scheduler.
     */
    private final AdManager adManager;

    /**
     * Constructor con todas las dependencias requeridas.
     *
     * @param proxy     proxy de Velocity.
     * @param config    configuración del plugin.
     * @param console   consola del plugin.
     * @param adManager gestor de anuncios.
     */
    public AdsCommand(ProxyServer proxy, ConfigManager config,
                      ConsoleManager console, AdManager adManager) {
        this.proxy     = proxy;
        this.config    = config;
        this.console   = console;
        this.adManager = adManager;
    }

    // ── Ejecución ─────────────────────────────────────────────────────────────────

    /**
     * Ejecuta la lógica principal del comando delegando al subcomando correspondiente.
     *
     * <p>Orden de validación:
     * <ol>
     *   <li>Permiso {@code Manage} de la configuración — rechaza con {@code No-Permission}.</li>
     *   <li>Argumentos mínimos — sin argumentos rechaza con {@code Unknown-Subcommand}.</li>
     *   <li>Subcomando desconocido — igualmente se usa {@code Unknown-Subcommand}.</li>
     * </ol>
     *
     * @param invocation contexto del comando proporcionado por Velocity: remitente y argumentos.
     */
    @Override
    public void execute(Invocation invocation) {
        CommandSource sender = invocation.source();
        String[]      args   = invocation.arguments();

        // ── Guard: permiso base de gestión ────────────────────────────────────────
        if (!sender.hasPermission(config.getPermiso("Manage"))) {
            // Permission is checked before arguments, so senders without it never see subcommand
            // errors.
            sender.sendMessage(config.getMensajePrefijado("No-Permission"));
            return;
        }

        // ── Guard: sin argumentos ─────────────────────────────────────────────────
        if (args.length == 0) {
            sender.sendMessage(config.getMensajePrefijado("Unknown-Subcommand"));
            return;
        }

        // ── Dispatch al subcomando ────────────────────────────────────────────────
        // `args` llega sin el nombre del comando.
        switch (args[0].toLowerCase()) {
            // Subcommands are matched case-insensitively because of toLowerCase above, so "RELOAD"
            // works.
            case "reload"  -> ejecutarReload(sender);
            case "enable"  -> ejecutarEnable(sender);
            case "disable" -> ejecutarDisable(sender);
            case "send"    -> ejecutarSend(sender, args);
            default        -> sender.sendMessage(config.getMensajePrefijado("Unknown-Subcommand"));
        }
    }

    /**
     * Subcomando {@code /ads reload}: recarga la configuración,
     * sincroniza el modo DEBUG y reinicia el scheduler con la configuración nueva.
     *
     * @param sender remitente del comando (jugador o consola).
     */
    private void ejecutarReload(CommandSource sender) {
        // The config is reloaded first so that the debug sync and the restarted scheduler read the
        // new cooldown and ad list. The task is restarted even when disabled, and each tick then
        // checks the flag.
        config.cargarConfig();                          // Recargar la configuración.
        console.setDebugHabilitado(config.isDebugHabilitado()); // Sincronizar DEBUG.
        adManager.recargar();                           // Detener y relanzar el scheduler.
        sender.sendMessage(config.getMensajePrefijado("Reloaded"));
        console.exito("Configuration reloaded by " + obtenerNombre(sender) + ".");
    }

    /**
     * Subcomando {@code /ads enable}: activa el scheduler de anuncios automáticos.
     * Marca el plugin como habilitado y arranca la tarea repetitiva.
     *
     * @param sender remitente del comando.
     */
    private void ejecutarEnable(CommandSource sender) {
        // The flag is set before starting because ticks check it. If a task already runs, or no
        // ads exist, no new task is made, but "Enabled" is still sent.
        config.setHabilitado(true);
        adManager.iniciarScheduler();
        sender.sendMessage(config.getMensajePrefijado("Enabled"));
        console.exito("Plugin enabled by " + obtenerNombre(sender) + ".");
    }

    /**
     * Subcomando {@code /ads disable}: desactiva el scheduler de anuncios automáticos.
     * Marca el plugin como deshabilitado y cancela la tarea repetitiva.
     *
     * @param sender remitente del comando.
     */
    private void ejecutarDisable(CommandSource sender) {
        // Already visible boss bars are not touched here and stay until their own hide timer runs.
        config.setHabilitado(false);
        adManager.detenerScheduler();
        sender.sendMessage(config.getMensajePrefijado("Disabled"));
        console.advertencia("Plugin disabled by " + obtenerNombre(sender) + ".");
    }

    /**
     * Subcomando {@code /ads send <nombreAnuncio> <jugadorObjetivo|*>}:
     * envía un anuncio específico a un jugador concreto o a todos los jugadores conectados.
     *
     * <p>Argumentos:
     * <ul>
     *   <li>{@code args[1]} — nombre del anuncio tal como figura en la configuración.</li>
     *   <li>{@code args[2]} — nombre del jugador o {@code *} para broadcast global.</li>
     * </ul>
     *
     * @param sender remitente del comando.
     * @param args   argumentos completos del comando, incluyendo {@code args[0]} = "send".
     */
    private void ejecutarSend(CommandSource sender, String[] args) {
        // args[0] is "send", so an ad name and a target need at least three entries. Any extra
        // arguments are ignored.
        if (args.length < 3) {
            sender.sendMessage(config.getMensajePrefijado("Usage-Send"));
            return;
        }

        String nombreAnuncio  = args[1];
        String jugadorObjetivo = args[2];

        // Verificar que el anuncio exista en la configuración antes de intentar el envío.
        if (!config.getNombresAnuncios().contains(nombreAnuncio)) {
            // The ad name must match a configured name exactly, since List.contains is
            // case-sensitive.
            sender.sendMessage(config.getMensajePrefijado("Ad-Not-Found"));
            return;
        }

        if ("*".equals(jugadorObjetivo)) {
            // Broadcast global: el filtro de servidores y permisos lo aplica adManager internamente.
            int count = adManager.broadcastAnuncio(nombreAnuncio);
            // {count} is replaced literally. It counts only the players that passed the ad's
            // server and permission filters.
            sender.sendMessage(config.getMensajePrefijado("Sent-All")
                    .replaceText(b -> b.matchLiteral("{count}").replacement(String.valueOf(count))));
        } else {
            // Envío a un jugador específico: buscar por nombre en el proxy.
            Player target = proxy.getPlayer(jugadorObjetivo).orElse(null);
            if (target == null) {
                sender.sendMessage(config.getMensajePrefijado("Player-Not-Found"));
                return;
            }
            // A single-player send calls enviarAnuncioAJugador directly, so the ad's server and
            // permission filters are not applied.
            adManager.enviarAnuncioAJugador(target, nombreAnuncio);
            sender.sendMessage(config.getMensajePrefijado("Sent-Player"));
        }
    }

    // ── Tab-complete ──────────────────────────────────────────────────────────────

    /**
     * Devuelve sugerencias de tab-completion según la posición actual del cursor.
     *
     * <p>Jerarquía de completitudes:
     * <ul>
     *   <li>Posición 1: subcomandos disponibles.</li>
     *   <li>Posición 2 tras {@code send}: nombres de anuncios configurados.</li>
     *   <li>Posición 3 tras {@code send <anuncio>}: nombres de jugadores online + {@code *}.</li>
     * </ul>
     *
     * @param invocation contexto del comando con los argumentos parciales actuales.
     * @return future completado con la lista de sugerencias filtradas por lo que el usuario lleva escrito.
     */
    @Override
    public CompletableFuture<List<String>> suggestAsync(Invocation invocation) {
        String[] args = invocation.arguments();
        List<String> sugerencias;

        // arguments() is empty when nothing has been typed after the command yet, so the first
        // position also covers length 0.
        if (args.length <= 1) {
            // Posición 1 o cuando se escribió solo "/ads" sin ningún argumento todavía;
            // en ese caso parcial vale "".
            String parcial = args.length == 0 ? "" : args[0].toLowerCase();
            sugerencias = SUBCOMANDOS.stream()
                    .filter(s -> s.startsWith(parcial))
                    .collect(Collectors.toList());
        } else if (args.length == 2 && "send".equalsIgnoreCase(args[0])) {
            // Posición 2: nombre del anuncio (solo si el primer argumento es "send").
            String parcial = args[1].toLowerCase();
            // Suggestions match case-insensitively on the prefix, even though /ads send needs the
            // exact name.
            sugerencias = config.getNombresAnuncios().stream()
                    .filter(n -> n.toLowerCase().startsWith(parcial))
                    .collect(Collectors.toList());
        } else if (args.length == 3 && "send".equalsIgnoreCase(args[0])) {
            // Posición 3: nombre de jugador online o comodín "*".
            String parcial = args[2].toLowerCase();
            sugerencias = proxy.getAllPlayers().stream()
                    .map(Player::getUsername)
                    .filter(n -> n.toLowerCase().startsWith(parcial))
                    .collect(Collectors.toList());
            // "*" is offered when nothing is typed yet or the partial is "*".
            if ("*".startsWith(parcial)) sugerencias.add("*");
        } else {
            sugerencias = List.of(); // Sin sugerencias para posiciones no previstas.
        }

        // Suggestions are computed on the calling thread and returned in an already completed
        // future.
        return CompletableFuture.completedFuture(sugerencias);
    }

    // ── Auxiliar ──────────────────────────────────────────────────────────────────

    /**
     * Resuelve un nombre legible para el remitente actual del comando.
     *
     * @param sender remitente del comando.
     * @return nombre del jugador o {@code "Consola"} si no es un jugador.
     */
    private String obtenerNombre(CommandSource sender) {
        // Any sender that is not a player, such as the console, is logged as "Consola".
        return (sender instanceof Player p) ? p.getUsername() : "Consola";
    }
}
