/*
 * Stand-in for the Velocity proxy (not served): its players, its command manager (SimpleCommands
 * under their aliases), its event manager (@Subscribe methods of registered listeners) and its
 * scheduler on the stand-in clock.
 */
package com.zentelio.stubs.velocity;

import com.velocitypowered.api.command.Command;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandMeta;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.scheduler.ScheduledTask;
import com.velocitypowered.api.scheduler.Scheduler;
import com.zentelio.stubs.host.Reloj;
import com.zentelio.stubs.host.Salida;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

final class ProxyStandIn implements ProxyServer, CommandManager, EventManager, Scheduler {

    private record Suscripcion(Object listener, Method metodo) {}

    final Reloj reloj = new Reloj();
    final Map<String, Player> jugadores = new LinkedHashMap<>();
    private final Map<String, SimpleCommand> comandos = new LinkedHashMap<>();
    private final List<Suscripcion> suscripciones = new CopyOnWriteArrayList<>();

    // ── Players ───────────────────────────────────────────────────

    @Override
    public Optional<Player> getPlayer(String username) {
        return Optional.ofNullable(jugadores.get(username.toLowerCase(Locale.ROOT)));
    }

    @Override
    public Optional<Player> getPlayer(UUID uuid) {
        return jugadores.values().stream().filter(j -> j.getUniqueId().equals(uuid)).findFirst();
    }

    @Override public Collection<Player> getAllPlayers() { return List.copyOf(jugadores.values()); }
    @Override public CommandManager getCommandManager() { return this; }
    @Override public EventManager getEventManager() { return this; }
    @Override public Scheduler getScheduler() { return this; }

    // ── Commands ──────────────────────────────────────────────────

    @Override
    public CommandMeta.Builder metaBuilder(String alias) {
        List<String> alias_ = new ArrayList<>(List.of(alias));
        return new CommandMeta.Builder() {
            @Override public CommandMeta.Builder aliases(String... aliases) {
                alias_.addAll(List.of(aliases));
                return this;
            }

            @Override public CommandMeta build() {
                List<String> todos = List.copyOf(alias_);
                return () -> todos;
            }
        };
    }

    @Override
    public void register(CommandMeta meta, Command command) {
        // Only SimpleCommand is handled: any other Command type fails this cast with a
        // ClassCastException, while Velocity also accepts raw and Brigadier commands.
        meta.getAliases().forEach(a -> comandos.put(a.toLowerCase(Locale.ROOT), (SimpleCommand) command));
    }

    private static SimpleCommand.Invocation invocacion(CommandSource fuente, String alias, String[] argumentos) {
        return new SimpleCommand.Invocation() {
            @Override public CommandSource source() { return fuente; }
            @Override public String alias() { return alias; }
            @Override public String[] arguments() { return argumentos; }
        };
    }

    /** Runs a command line; false when no command has that alias. */
    boolean ejecutar(CommandSource fuente, String linea) {
        String[] partes = linea.strip().split(" +");
        SimpleCommand comando = comandos.get(partes[0].toLowerCase(Locale.ROOT));
        if (comando == null) return false;
        comando.execute(invocacion(fuente, partes[0], Arrays.copyOfRange(partes, 1, partes.length)));
        return true;
    }

    /** The suggestions for the last word of a command line. */
    List<String> sugerir(CommandSource fuente, String linea) {
        int espacio = linea.indexOf(' ');
        if (espacio < 0) {
            return comandos.keySet().stream().filter(a -> a.startsWith(linea.toLowerCase(Locale.ROOT))).toList();
        }
        SimpleCommand comando = comandos.get(linea.substring(0, espacio).toLowerCase(Locale.ROOT));
        if (comando == null) return List.of();
        return comando.suggestAsync(invocacion(fuente, linea.substring(0, espacio),
                linea.substring(espacio + 1).split(" ", -1))).join();
    }

    // ── Events ────────────────────────────────────────────────────

    @Override
    public void register(Object plugin, Object listener) {
        // The plugin argument is ignored, and only public one-parameter @Subscribe methods are
        // found; handlers then run in registration order, while Velocity orders them by each
        // subscription's post order.
        for (Method metodo : listener.getClass().getMethods()) {
            if (metodo.isAnnotationPresent(Subscribe.class) && metodo.getParameterCount() == 1) {
                suscripciones.add(new Suscripcion(listener, metodo));
            }
        }
    }

    /**
     * Handlers run synchronously on the calling thread and nothing is returned to wait on, unlike
     * Velocity's fire, which returns a CompletableFuture and runs handlers on its event executor.
     * A handler that throws is logged, and the rest still run.
     */
    void disparar(Object evento) {
        for (Suscripcion s : suscripciones) {
            if (!s.metodo().getParameterTypes()[0].isInstance(evento)) continue;
            try {
                s.metodo().invoke(s.listener(), evento);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Salida.linea("[SEVERE] Couldn't pass " + evento.getClass().getSimpleName() + " to "
                        + s.listener().getClass().getName() + ": " + (e.getCause() != null ? e.getCause() : e));
            }
        }
    }

    // ── Scheduler ─────────────────────────────────────────────────

    @Override
    public TaskBuilder buildTask(Object plugin, Runnable runnable) {
        return new TaskBuilder() {
            private long retraso;
            private long periodo;

            @Override public TaskBuilder delay(long time, TimeUnit unit) {
                retraso = unit.toMillis(time);
                return this;
            }

            @Override public TaskBuilder repeat(long time, TimeUnit unit) {
                periodo = unit.toMillis(time);
                return this;
            }

            @Override public ScheduledTask schedule() {
                if (retraso > 0) return reloj.programar(plugin, runnable, retraso, periodo)::cancelar;
                // Without a delay the first run starts at once, on a worker.
                Reloj.Tarea ahora = reloj.asincrona(plugin, runnable);
                Reloj.Tarea despues = periodo > 0 ? reloj.programar(plugin, runnable, periodo, periodo) : null;
                return () -> {
                    ahora.cancelar();
                    if (despues != null) despues.cancelar();
                };
            }
        };
    }
}
