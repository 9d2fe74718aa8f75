/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): a YAML configuration on SnakeYAML; a file that cannot be read or parsed is logged and gives an empty configuration.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.loadFromString(Files.readString(file.toPath()));
        } catch (FileNotFoundException | NoSuchFileException ignorada) {
            // a missing file is an empty configuration
        } catch (IOException | YAMLException | IllegalArgumentException e) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    public void loadFromString(String contents) {
        Object raiz = new Yaml().load(contents);
        if (raiz == null) return;
        if (!(raiz instanceof Map<?, ?> mapa)) throw new IllegalArgumentException("Top level is not a Map.");
        mapa.forEach((k, v) -> valores.put(String.valueOf(k), desdeYaml(v)));
    }

    @Override
    public String saveToString() {
        DumperOptions opciones = new DumperOptions();
        opciones.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        opciones.setIndent(2);
        return new Yaml(opciones).dump(haciaYaml(this));
    }
}
