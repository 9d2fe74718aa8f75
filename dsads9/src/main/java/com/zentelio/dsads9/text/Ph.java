/*
 * Collects key-value pairs in insertion order and replaces each {key} in a template with its
 * value. add escapes the value through Text.escape, while raw inserts MiniMessage unchanged. NONE
 * is a shared empty instance; add and raw on it return a fresh Ph, so it is never mutated.
 */
package com.zentelio.dsads9.text;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * {key} placeholder substitution for MiniMessage templates. Values given to {@link #add} are escaped;
 * values given to {@link #raw} are trusted MiniMessage and inserted as they are.
 */
public final class Ph {

    public static final Ph NONE = new Ph();

    private final Map<String, String> values = new LinkedHashMap<>();

    private Ph() {}

    public static Ph of(Object... pairs) {
        final Ph ph = new Ph();
        // Pairs are read two at a time and a trailing odd element is ignored. Example: of("count",
        // 3) maps {count} to "3".
        for (int i = 0; i + 1 < pairs.length; i += 2) ph.add(String.valueOf(pairs[i]), pairs[i + 1]);
        return ph;
    }

    public Ph add(String key, Object value) {
        if (this == NONE) return new Ph().add(key, value);
        this.values.put(key, Text.escape(String.valueOf(value)));
        return this;
    }

    public Ph raw(String key, String miniMessage) {
        if (this == NONE) return new Ph().raw(key, miniMessage);
        // A null raw value becomes an empty string, so the placeholder is removed rather than
        // printed as "null".
        this.values.put(key, miniMessage != null ? miniMessage : "");
        return this;
    }

    public String apply(String template) {
        // Returns the template unchanged, including null, when there is nothing to substitute or
        // no brace to match.
        if (template == null || values.isEmpty() || template.indexOf('{') < 0) return template;
        String out = template;
        for (final Map.Entry<String, String> e : values.entrySet())
            out = out.replace("{" + e.getKey() + "}", e.getValue());
        return out;
    }
}
