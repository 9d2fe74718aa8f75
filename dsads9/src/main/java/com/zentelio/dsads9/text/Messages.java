/*
 * Holds one template per Msg, rebuilt as a whole by load and published through a volatile field,
 * so readers see either the old map or the new one, never a half-filled one. format looks up a
 * template, prepends the PREFIX template when the message is prefixed, and then fills
 * placeholders.
 */
package com.zentelio.dsads9.text;

import com.zentelio.dsads9.config.YamlTree;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/** Operator-facing message templates loaded from a YAML tree, falling back to built-in defaults. */
public final class Messages {

    /**
     * Empty until load runs; template then falls back to each constant's default.
     */
    private volatile Map<Msg, String> templates = Collections.emptyMap();

    public void load(YamlTree yaml) {
        final Map<Msg, String> next = new EnumMap<>(Msg.class);
        // Every constant gets an entry, with its built-in default passed as the lookup default.
        for (final Msg m : Msg.values()) next.put(m, yaml.getString(m.path(), m.fallback()));
        this.templates = next;
    }

    public String template(Msg key) {
        final String t = templates.get(key);
        return t != null ? t : key.fallback();
    }

    /** Formats a message; prefixed messages get the shared prefix; a blank template yields nothing. */
    public String format(Msg key, Ph placeholders) {
        final String t = template(key);
        // Checked before the prefix is added, so a blanked message sends nothing rather than a
        // lone prefix.
        if (isBlank(t)) return "";
        final String full = key.prefixed() ? template(Msg.PREFIX) + t : t;
        return placeholders.apply(full);
    }

    private static boolean isBlank(String t) {
        final String trimmed = t.trim();
        // A literal "" or [] left in the YAML also counts as blank, so either form silences a
        // message.
        return trimmed.isEmpty() || trimmed.equals("\"\"") || trimmed.equals("[]");
    }
}
