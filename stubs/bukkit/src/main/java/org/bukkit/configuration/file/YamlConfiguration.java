/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): a YAML configuration on SnakeYAML; load throws on a file that cannot be read or parsed, loadConfiguration logs it and gives an empty configuration.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.NoSuchFileException;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException | NoSuchFileException ignorada) {
            // a missing file is an empty configuration
        } catch (IOException | InvalidConfigurationException e) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object raiz;
        try {
            raiz = new Yaml().load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage());
        }
        if (raiz == null) return;
        if (!(raiz instanceof Map<?, ?> mapa)) throw new InvalidConfigurationException("Top level is not a Map.");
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
