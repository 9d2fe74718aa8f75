/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): a plug-in loaded from a jar, with its description, data folder, resources and commands.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private ClassLoader classLoader;
    private final Map<String, PluginCommand> comandos = new LinkedHashMap<>();

    final void init(Server server, PluginDescriptionFile description, File dataFolder, ClassLoader classLoader) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.classLoader = classLoader;
        for (String nombre : description.getCommands().keySet()) {
            comandos.put(nombre, new PluginCommand(nombre, description.aliases(nombre), this));
        }
    }

    @Override public String getName() { return description.getName(); }

    @Override public PluginDescriptionFile getDescription() { return description; }

    @Override public Server getServer() { return server; }

    @Override public File getDataFolder() { return dataFolder; }

    @Override public void onEnable() {}

    @Override public void onDisable() {}

    /** A command of plugin.yml, or null. */
    public PluginCommand getCommand(String name) {
        // Only the exact name as written in plugin.yml matches here, while Bukkit lowercases the
        // name and also tries the form prefixed with the plug-in's name.
        return comandos.get(name);
    }

    public InputStream getResource(String filename) {
        return classLoader.getResourceAsStream(filename);
    }

    /** Copies a resource of the jar into the data folder; an existing file stays unless replace. */
    public void saveResource(String resourcePath, boolean replace) {
        // Unlike Bukkit, this stub does not reject a null or empty path up front, and it does not
        // turn backslashes into slashes.
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            }
            File destino = new File(dataFolder, resourcePath);
            destino.getParentFile().mkdirs();
            if (destino.exists() && !replace) {
                server.getLogger().warning("Could not save " + destino.getName() + " to " + destino
                        + " because " + destino.getName() + " already exists.");
                return;
            }
            Files.copy(in, destino.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            server.getLogger().severe("Could not save " + resourcePath + ": " + e);
        }
    }
}
