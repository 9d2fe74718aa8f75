/*
 * Parses the running Bukkit version once, at class load, into major, minor and patch numbers, and
 * answers feature checks from them.
 */
package com.zentelio.dsads9.spigot.compat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;

/**
 * What can be said about the running server, derived from the version string alone.
 */
public final class Server {

    // Without a running server the newest version is assumed; an unreadable version string
    // falls back to 1.13.
    private static final int[] VERSION = parse(
            Bukkit.getServer() == null ? "99.0" : Bukkit.getBukkitVersion());

    private Server() {
    }

    /** {major, minor, patch} out of a Bukkit version string such as {@code "1.12.2-R0.1-SNAPSHOT"}. */
    static int[] parse(String bukkitVersion) {
        // These defaults stay when the string does not start with digits, a dot and digits. For
        // example, "1.12.2-R0.1-SNAPSHOT" gives {1, 12, 2} and "1.8-R0.1" gives {1, 8, 0}.
        int[] parsed = {1, 13, 0};
        Matcher matcher = Pattern.compile("^(\\d+)\\.(\\d+)(?:\\.(\\d+))?").matcher(bukkitVersion);
        if (matcher.find()) {
            parsed[0] = Integer.parseInt(matcher.group(1));
            parsed[1] = Integer.parseInt(matcher.group(2));
            parsed[2] = matcher.group(3) == null ? 0 : Integer.parseInt(matcher.group(3));
        }
        return parsed;
    }

    /** Is the server at least this version? */
    public static boolean atLeast(int major, int minor) {
        // The major decides first: on 2.0, atLeast(1, 16) is true because 2 > 1. Only with an
        // equal major is the minor compared, so 1.12 against 1.16 is false.
        return VERSION[0] != major ? VERSION[0] > major : VERSION[1] >= minor;
    }

    /** Hex colours are available from 1.16 on. */
    public static boolean hexColors() {
        return atLeast(1, 16);
    }

    /** The version string in plain form, for the log. */
    public static String version() {
        // The patch is left out when it is zero, so {1, 20, 0} prints as "1.20".
        return VERSION[0] + "." + VERSION[1] + (VERSION[2] > 0 ? "." + VERSION[2] : "");
    }
}
