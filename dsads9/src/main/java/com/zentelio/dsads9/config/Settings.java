/*
 * Reads every setting from a parsed YamlTree in one constructor pass, clamping or replacing bad
 * values and collecting a warning for each, and keeps the outcome in immutable fields. from builds
 * from the loaded file. off builds from the template with usable false: the plugin is turned off
 * and there is no welcome ad and no ads, while permissions, cooldown and flags are still read. The
 * chosen Platform picks the section key for an ad's places and whether sounds are read, and name
 * lookups then run over the final ad list.
 */
package com.zentelio.dsads9.config;

import com.zentelio.dsads9.ads.Ad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The Settings.yml, read once per load: the ads that exist, when they can be sent and from
 * where. A broken value is reported as a warning and something valid is used instead.
 */
public final class Settings {

    /** The platform decides which places section an ad lists and whether sounds exist. */
    public enum Platform {
        /**
         * Spigot ads list worlds and may carry sounds; proxy ads list servers and read no sounds.
         */
        SPIGOT("Worlds", true),
        PROXY("Servers", false);

        private final String placesKey;
        private final boolean sounds;

        Platform(String placesKey, boolean sounds) {
            this.placesKey = placesKey;
            this.sounds = sounds;
        }
    }

    /** Seconds. The file decides the cooldown, but nothing below this is allowed. */
    public static final int MIN_COOLDOWN = 5;

    private final boolean enabled;
    private final boolean debug;
    private final boolean updateChecker;
    private final boolean hideJoinQuitMessages;
    private final Permissions permissions;
    private final Ad welcome;
    private final int welcomeDelaySeconds;
    private final int cooldownSeconds;
    private final List<Ad> ads;
    private final List<String> warnings;

    private Settings(YamlTree tree, Platform platform, boolean usable) {
        List<String> problems = new ArrayList<>();

        String p = "Plugin-Configuration.";
        // usable false overrides the file, so off() always gives a disabled plugin whatever the
        // template says.
        enabled = usable && tree.getBoolean(p + "Enabled", true);
        debug = tree.getBoolean(p + "Debug", false);
        updateChecker = tree.getBoolean(p + "Update-Checker", true);
        // Always false on the proxy, whatever the file holds.
        hideJoinQuitMessages = platform == Platform.SPIGOT
                && tree.getBoolean(p + "Disable-Join-Leave-Messages", false);

        // A blank or missing node falls back to the built-in name given here; see permission.
        permissions = new Permissions(permission(tree, "Send", "ads.send"),
                permission(tree, "Manage", "ads.manage"),
                permission(tree, "Reload", "ads.reload"));

        welcome = usable && tree.getBoolean("Welcome-Ad.Enabled", true)
                ? Ad.read(tree, "Welcome-Ad.Content", "Welcome-Ad", null, platform.sounds,
                        problems) : null;
        // Clamped to 0..60 with no warning: 90 becomes 60 and -3 becomes 0.
        welcomeDelaySeconds = Math.max(0, Math.min(60,
                tree.getInt("Welcome-Ad.Delay-Seconds", 1)));

        // Defaults to 120 when absent; a value of 2 adds a warning and 5 is used.
        int cooldown = tree.getInt("Ads-Configuration.Cooldown", 120);
        if (cooldown < MIN_COOLDOWN) {
            problems.add("Ads-Configuration.Cooldown is " + cooldown + " seconds: "
                    + MIN_COOLDOWN + " is the minimum and is used.");
            cooldown = MIN_COOLDOWN;
        }
        cooldownSeconds = cooldown;

        List<Ad> list = new ArrayList<>();
        if (usable) {
            for (String name : tree.keys("Ads-Configuration")) {
                // Cooldown shares the section with the ads, so it is skipped rather than read as
                // an ad.
                if (name.equals("Cooldown")) {
                    continue;
                }
                String base = "Ads-Configuration." + name;
                /* A plain value under Ads-Configuration is not an ad. */
                if (!tree.isSection(base)) {
                    problems.add(base + " is not an ad (it has no Chat, Boss-Bar, Action-Bar "
                            + "or Title): it is skipped.");
                    continue;
                }
                Ad ad = Ad.read(tree, base, name, platform.placesKey, platform.sounds, problems);
                // An ad that reads but shows nothing is left out of the list, with a warning.
                if (ad.showsNothing()) {
                    problems.add(base + " has nothing enabled: it is never sent.");
                    continue;
                }
                list.add(ad);
            }
        }
        // Both lists are wrapped unmodifiable so callers cannot change the loaded state.
        ads = Collections.unmodifiableList(list);
        warnings = Collections.unmodifiableList(problems);
    }

    /** Reads the settings from a loaded tree. */
    public static Settings from(YamlTree tree, Platform platform) {
        return new Settings(tree, platform, true);
    }

    /** Everything off, read from the template. */
    public static Settings off(YamlTree template, Platform platform) {
        return new Settings(template, platform, false);
    }

    private static String permission(YamlTree tree, String key, String fallback) {
        // Surrounding whitespace is trimmed, so a value of spaces gives the fallback just like a
        // missing key.
        String value = tree.getString("Permissions." + key, "").trim();
        return value.isEmpty() ? fallback : value;
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean debug() {
        return debug;
    }

    public boolean updateChecker() {
        return updateChecker;
    }

    public boolean hideJoinQuitMessages() {
        return hideJoinQuitMessages;
    }

    public Permissions permissions() {
        return permissions;
    }

    /** {@code null} when the welcome ad is turned off. */
    public Ad welcome() {
        return welcome;
    }

    public int welcomeDelaySeconds() {
        return welcomeDelaySeconds;
    }

    public int cooldownSeconds() {
        return cooldownSeconds;
    }

    public List<Ad> ads() {
        return ads;
    }

    /** Problems worth showing: empty when the file was clean. */
    public List<String> warnings() {
        return warnings;
    }

    /**
     * Looks an ad up by name: an exact match first, then one that differs only in
     * capitalization.
     */
    public Ad ad(String name) {
        // The exact pass runs first: with ads "Promo" and "promo", asking for "promo" returns the
        // second, not whichever is listed first.
        for (Ad ad : ads) {
            if (ad.name.equals(name)) {
                return ad;
            }
        }
        for (Ad ad : ads) {
            // Locale.ROOT keeps the lowercasing independent of the server's default locale.
            if (ad.name.toLowerCase(Locale.ROOT).equals(name.toLowerCase(
                    Locale.ROOT))) {
                return ad;
            }
        }
        // null when neither pass matches.
        return null;
    }

    public List<String> adNames() {
        // A new list on each call, in the order the ads were read.
        List<String> names = new ArrayList<>();
        for (Ad ad : ads) {
            names.add(ad.name);
        }
        return names;
    }

    /** The permission nodes read from the file. */
    public static final class Permissions {

        private final String send;
        private final String manage;
        private final String reload;

        Permissions(String send, String manage, String reload) {
            this.send = send;
            this.manage = manage;
            this.reload = reload;
        }

        public String send() {
            return send;
        }

        public String manage() {
            return manage;
        }

        public String reload() {
            return reload;
        }

        /** What a subcommand asks for. */
        public String of(String subcommand) {
            switch (subcommand) {
                case "send":
                    return send;
                case "reload":
                    return reload;
                // Any subcommand besides send and reload, including an unknown one, needs the
                // manage node.
                default:
                    return manage;
            }
        }
    }
}
