/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): loads a plug-in jar as the server does: plugin.yml, its own class loader, the main class.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarFile;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {

    private JavaPluginLoader() {}

    public static JavaPlugin loadPlugin(Server server, File jar, File pluginsFolder) throws Exception {
        PluginDescriptionFile descripcion;
        try (JarFile archivo = new JarFile(jar)) {
            descripcion = new PluginDescriptionFile(archivo.getInputStream(archivo.getEntry("plugin.yml")));
        }
        URLClassLoader cargador = new URLClassLoader(new URL[] {jar.toURI().toURL()}, JavaPluginLoader.class.getClassLoader());
        JavaPlugin plugin = Class.forName(descripcion.getMain(), true, cargador)
                .asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        plugin.init(server, descripcion, new File(pluginsFolder, descripcion.getName()), cargador);
        return plugin;
    }
}
