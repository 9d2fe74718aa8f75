/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): a section of a configuration: values by dotted path, sections nested.
 */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    protected final Map<String, Object> valores = new LinkedHashMap<>();

    public Set<String> getKeys(boolean deep) {
        Set<String> claves = new LinkedHashSet<>();
        valores.forEach((clave, valor) -> {
            claves.add(clave);
            if (deep && valor instanceof ConfigurationSection hija) {
                hija.getKeys(true).forEach(k -> claves.add(clave + "." + k));
            }
        });
        return claves;
    }

    public Object get(String path) {
        // The path separator is fixed at '.' here, while Bukkit lets it be changed through the
        // configuration's options.
        int punto = path.indexOf('.');
        if (punto < 0) return valores.get(path);
        Object hija = valores.get(path.substring(0, punto));
        return hija instanceof ConfigurationSection s ? s.get(path.substring(punto + 1)) : null;
    }

    public String getString(String path) {
        Object valor = get(path);
        return valor != null ? valor.toString() : null;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    public List<String> getStringList(String path) {
        List<String> lista = new ArrayList<>();
        if (get(path) instanceof List<?> valores) {
            for (Object v : valores) {
                if (v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof Character) {
                    lista.add(v.toString());
                }
            }
        }
        return lista;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    public void set(String path, Object value) {
        int punto = path.indexOf('.');
        if (punto < 0) {
            if (value == null) valores.remove(path);
            else valores.put(path, value);
            return;
        }
        String clave = path.substring(0, punto);
        // Unlike Bukkit's MemorySection, which returns without creating anything when a dotted
        // path is set to null, this still makes the missing parent section and leaves it empty.
        if (!(valores.get(clave) instanceof ConfigurationSection)) valores.put(clave, new ConfigurationSection());
        ((ConfigurationSection) valores.get(clave)).set(path.substring(punto + 1), value);
    }

    /** Nested maps become sections. */
    protected static Object desdeYaml(Object valor) {
        if (valor instanceof Map<?, ?> mapa) {
            ConfigurationSection seccion = new ConfigurationSection();
            mapa.forEach((k, v) -> seccion.valores.put(String.valueOf(k), desdeYaml(v)));
            return seccion;
        }
        return valor;
    }

    /** Sections become nested maps. */
    protected static Object haciaYaml(Object valor) {
        if (valor instanceof ConfigurationSection seccion) {
            Map<String, Object> mapa = new LinkedHashMap<>();
            seccion.valores.forEach((k, v) -> mapa.put(k, haciaYaml(v)));
            return mapa;
        }
        return valor;
    }
}
