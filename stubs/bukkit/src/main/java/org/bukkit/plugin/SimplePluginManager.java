/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): the server's plug-in manager: the plug-ins and the event dispatch to @EventHandler methods and registered executors, by priority.
 */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public final class SimplePluginManager implements PluginManager {

    private record Manejador(Class<? extends Event> tipo, Listener listener, EventPriority prioridad,
                             EventExecutor ejecutor, Plugin plugin) {}

    private final List<Manejador> manejadores = new CopyOnWriteArrayList<>();
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method metodo : listener.getClass().getMethods()) {
            EventHandler anotacion = metodo.getAnnotation(EventHandler.class);
            if (anotacion == null || metodo.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(metodo.getParameterTypes()[0])) continue;
            // The annotation's ignoreCancelled value is not read here and false is passed, unlike
            // Bukkit, which hands the annotation's value on to registerEvent.
            registerEvent((Class<? extends Event>) metodo.getParameterTypes()[0], listener, anotacion.priority(), (l, e) -> {
                try {
                    metodo.invoke(l, e);
                } catch (InvocationTargetException ex) {
                    throw new EventException(ex.getCause());
                } catch (IllegalAccessException ex) {
                    throw new EventException(ex);
                }
            }, plugin, false);
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority,
                              EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        // The ignoreCancelled flag is dropped, so a cancelled event still reaches every handler;
        // Bukkit skips handlers registered with ignoreCancelled when the event is cancelled.
        manejadores.add(new Manejador(event, listener, priority, executor, plugin));
    }

    /** Drops every handler of a plug-in, as the server does when it disables one. */
    public void unregisterAll(Plugin plugin) {
        manejadores.removeIf(m -> m.plugin() == plugin);
    }

    @Override
    public void callEvent(Event event) {
        List<Manejador> orden = new ArrayList<>(manejadores);
        orden.sort(Comparator.comparing(Manejador::prioridad));
        for (Manejador m : orden) {
            if (!m.tipo().isInstance(event)) continue;
            try {
                m.ejecutor().execute(m.listener(), event);
            } catch (Throwable error) {
                Bukkit.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName()
                        + " to " + m.plugin().getName(), error.getCause() != null ? error.getCause() : error);
            }
        }
    }
}
