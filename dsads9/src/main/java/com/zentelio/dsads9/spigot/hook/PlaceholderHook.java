/*
 * Expands PlaceholderAPI tokens in a message for one player, reaching the API only by name through
 * reflection. apply picks out each %token% and asks the expander resolved by method() for its
 * value. It converts that value from legacy formatting and splices it back in place. method()
 * caches the looked-up setPlaceholders against the plugin instance it came from.
 */
package com.zentelio.dsads9.spigot.hook;

import com.zentelio.dsads9.text.Text;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Optional PlaceholderAPI expansion of the announcements.
 *
 * <p><b>No compile-time reference.</b> The plugin must start on a host that has no
 * PlaceholderAPI, so everything here is by name and by reflection.
 */
public final class PlaceholderHook {

    // A placeholder is text between two percent signs, without whitespace or another percent.
    private static final Pattern TOKEN = Pattern.compile("%[^%\\s]+%");

    // Re-resolved whenever a different PlaceholderAPI plugin instance is found enabled.
    private Plugin api;
    private Method setPlaceholders;

    /**
     * Expand the placeholders, converting what each one produced from legacy formatting but
     * leaving the rest of the message untouched.
     */
    public String apply(Player player, String miniMessage) {
        // Without a percent sign there is nothing to expand, so PlaceholderAPI is not even looked
        // up.
        if (miniMessage.indexOf('%') < 0) {
            return miniMessage;
        }
        Method hook = method();
        if (hook == null) {
            return miniMessage;
        }
        Matcher matcher = TOKEN.matcher(miniMessage);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String token = matcher.group();
            String value;
            try {
                // setPlaceholders is static, hence the null receiver. It is handed only the token,
                // so the text between tokens never passes through it.
                value = (String) hook.invoke(null, player, token);
            } catch (ReflectiveOperationException | RuntimeException e) {
                value = token; // one bad placeholder must not take the whole ad with it
            }
            // PlaceholderAPI hands back the input for an unknown token; that is kept as it is.
            String result = value != null && !value.equals(token) ? Text.fromLegacy(value) : token;
            // quoteReplacement stops a dollar sign or backslash in the value from being read as a
            // group reference by appendReplacement.
            matcher.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(result));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    /** The expander, only while PlaceholderAPI is present and enabled. */
    private Method method() {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("PlaceholderAPI");
        if (plugin == null || !plugin.isEnabled()) {
            return null;
        }
        // Compared by identity, so a failed lookup is remembered too and is not retried until a
        // different plugin instance appears.
        if (plugin != api) {
            api = plugin;
            try {
                // Loaded through PlaceholderAPI's own class loader.
                Class<?> hook = Class.forName(
                        "me.clip.placeholderapi.PlaceholderAPI", true, plugin.getClass().getClassLoader());
                setPlaceholders = hook.getMethod("setPlaceholders", OfflinePlayer.class, String.class);
            } catch (ReflectiveOperationException | LinkageError e) {
                setPlaceholders = null;
            }
        }
        return setPlaceholders;
    }
}
