/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): plugin.yml as read.
 */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {

    private final String name;
    private final String version;
    private final String main;
    private final Map<String, Map<String, Object>> commands;

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> yaml = new Yaml().load(stream);
        // A missing name, version or main is kept as the text "null" in this stub, where Bukkit
        // rejects the description with an InvalidDescriptionException.
        name = String.valueOf(yaml.get("name"));
        version = String.valueOf(yaml.get("version"));
        main = String.valueOf(yaml.get("main"));
        commands = (Map<String, Map<String, Object>>) yaml.getOrDefault("commands", Map.of());
    }

    public String getName() { return name; }

    public String getVersion() { return version; }

    public String getMain() { return main; }

    public Map<String, Map<String, Object>> getCommands() { return commands; }

    /** The aliases of a declared command: a list or a single name. */
    public List<String> aliases(String command) {
        Object aliases = commands.getOrDefault(command, Map.of()).get("aliases");
        return aliases instanceof List<?> list ? list.stream().map(String::valueOf).toList()
                : aliases == null ? List.of() : List.of(String.valueOf(aliases));
    }
}
