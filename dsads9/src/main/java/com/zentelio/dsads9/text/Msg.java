/*
 * Enumerates every message with its YAML path, default MiniMessage template and prefix flag.
 * Messages.load reads each path, and Messages.format prepends the PREFIX template when prefixed()
 * is true. Brace placeholders such as {error}, {count}, {player}, {version} and {current} are left
 * in the templates and filled by Ph at format time.
 */
package com.zentelio.dsads9.text;

/**
 * Every operator-facing message: each constant maps to its YAML key, a default template and whether
 * the shared prefix is prepended.
 */
public enum Msg {

    /**
     * The prefix is marked not prefixed; otherwise formatting it would prepend itself.
     */
    PREFIX("Messages.Prefix", "<dark_gray>[<gradient:#FFA500:#FF6347>DS-Ads</gradient>]</dark_gray> ", false),

    NO_PERMISSION("Messages.No-Permission", "<red>You don't have permission to run this command.</red>"),
    UNKNOWN_SUBCOMMAND("Messages.Unknown-Subcommand", "<yellow>Unknown subcommand. Use /ads reload|enable|disable|send.</yellow>"),
    AD_NOT_FOUND("Messages.Ad-Not-Found", "<red>The specified ad does not exist in the configuration.</red>"),
    PLAYER_NOT_FOUND("Messages.Player-Not-Found", "<red>The specified player is not online.</red>"),
    RELOADED("Messages.Reloaded", "<green>Configuration reloaded successfully.</green>"),
    /**
     * {error} carries whatever text the caller supplies; values given through Ph.add are escaped,
     * so they cannot inject tags.
     */
    RELOAD_FAILED("Messages.Reload-Failed", "<red>Settings.yml has an error, so nothing changed: <white>{error}</white></red>"),
    DISABLED("Messages.Disabled", "<yellow>DS-Ads has been <red>disabled</red>.</yellow>"),
    ENABLED("Messages.Enabled", "<yellow>DS-Ads has been <green>enabled</green>.</yellow>"),
    SENT_ALL("Messages.Sent-All", "<green>Ad sent to <white>{count}</white> player(s).</green>"),
    SENT_PLAYER("Messages.Sent-Player", "<green>Ad sent to <white>{player}</white>.</green>"),
    USAGE_SEND("Messages.Usage-Send", "<yellow>Correct usage: <white>/ads send <ad> <player|*></white></yellow>"),

    UPDATE_AVAILABLE("Messages.Update-Available",
            "<yellow>DS-Ads <white>{version}</white> is available (this server runs {current}): <white>https://www.spigotmc.org/resources/113438/</white></yellow>");

    private final String path;
    private final String fallback;
    private final boolean prefixed;

    /**
     * The two-argument form defaults to prefixed, so only constants that pass false opt out.
     */
    Msg(String path, String fallback) {
        this(path, fallback, true);
    }

    Msg(String path, String fallback, boolean prefixed) {
        this.path = path;
        this.fallback = fallback;
        this.prefixed = prefixed;
    }

    public String path() {
        return path;
    }

    public String fallback() {
        return fallback;
    }

    public boolean prefixed() {
        return prefixed;
    }
}
