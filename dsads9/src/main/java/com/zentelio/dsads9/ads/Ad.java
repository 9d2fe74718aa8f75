/*
 * Reads one ad section of a YamlTree into an Ad whose four optional parts (chat, boss bar, action
 * bar and title) are each null when disabled or left empty. read is the only way to build one. It
 * checks each Enabled flag, normalizes and validates the values, replaces bad ones with defaults,
 * and appends a readable line to the caller's warnings list for every correction. Callers can then
 * use showsNothing to drop ads that ended up with no part at all. Bar.segments turns the
 * normalized style back into a notch count.
 */
package com.zentelio.dsads9.ads;

import com.zentelio.dsads9.config.YamlTree;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * One ad: an optional chat message, boss bar, action bar and title, in any
 * combination.
 */
public final class Ad {

	/** Colors accepted by {@code Boss-Bar.Color}. */
	public static final List<String> COLORS = Arrays.asList(
			"PINK", "BLUE", "RED", "GREEN", "YELLOW", "PURPLE", "WHITE");

	/**
	 * Styles accepted by {@code Boss-Bar.Style}. {@code SOLID} is read as
	 * {@code PROGRESS} and {@code SEGMENTED_*} as {@code NOTCHED_*}.
	 */
	public static final List<String> STYLES = Arrays.asList(
			"PROGRESS", "NOTCHED_6", "NOTCHED_10", "NOTCHED_12", "NOTCHED_20");

	/** The ad's name. */
	public final String name;

	/** The places read from the places key; empty when no key is given. */
	public final List<String> places;

	/** Permission to see this ad; empty means everyone. */
	public final String permission;

	/**
	 * The chat part, or null when Chat is disabled or has no Lines.
	 */
	public final Chat chat;
	/**
	 * The boss bar part, or null when Boss-Bar is disabled; bad values inside an enabled bar are
	 * replaced, never turned into null.
	 */
	public final Bar bar;

	/** The action bar line, or null when there is none. */
	public final String actionBar;

	/** The title, or null when there is none. */
	public final Title title;

	/**
	 * Private, so every Ad comes from read, which sets up the null rules the fields describe.
	 */
	private Ad(String name, List<String> places, String permission, Chat chat, Bar bar,
			String actionBar, Title title) {
		this.name = name;
		this.places = places;
		this.permission = permission;
		this.chat = chat;
		this.bar = bar;
		this.actionBar = actionBar;
		this.title = title;
	}

	/** True when no part will be shown, which makes the ad pointless. */
	public boolean showsNothing() {
		// Because read turns empty parts into null, this is true exactly when every part was
		// either off or enabled but empty.
		return this.chat == null && this.bar == null && this.actionBar == null && this.title == null;
	}

	/** The chat part of an ad. */
	public static final class Chat {
		/** One entry per chat line. */
		public final List<String> lines;

		/** The sound for this ad, empty for none or when sounds are not read. */
		public final String sound;

		Chat(List<String> lines, String sound) {
			this.lines = lines;
			this.sound = sound;
		}
	}

	/** The boss bar part of an ad, validated and ready to use. */
	public static final class Bar {
		/** The bar title. */
		public final String message;

		/** Always one of {@link Ad#COLORS}. */
		public final String color;

		/** Always one of {@link Ad#STYLES}. */
		public final String style;

		/** How long the bar stays up, always at least 1. */
		public final int seconds;

		Bar(String message, String color, String style, int seconds) {
			this.message = message;
			this.color = color;
			this.style = style;
			this.seconds = seconds;
		}

		/** 0 for {@code PROGRESS}, from the style name otherwise. */
		public int segments() {
			// Relies on style being one of STYLES. For NOTCHED_12, the text after the 8-character
			// prefix is "12", giving 12; any other value would throw NumberFormatException.
			return this.style.equals("PROGRESS") ? 0
					: Integer.parseInt(this.style.substring("NOTCHED_".length()));
		}
	}

	/** The title: main line, sub-line and the fade times. */
	public static final class Title {
		/**
		 * Both strings are kept untrimmed, and at least one is non-blank. The times come from
		 * Fade-In, Stay and Fade-Out, defaulting to 10, 70 and 20 and raised to 0 when negative.
		 */
		public final String title;
		public final String subtitle;
		public final int fadeIn;
		public final int stay;
		public final int fadeOut;

		Title(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
			this.title = title;
			this.subtitle = subtitle;
			this.fadeIn = fadeIn;
			this.stay = stay;
			this.fadeOut = fadeOut;
		}
	}

	/**
	 * Builds an ad from the settings under {@code base}, warning when an enabled
	 * feature is left without anything to show. The places list is read only
	 * when a places key is given, and the chat sound only when sounds are on.
	 */
	public static Ad read(YamlTree tree, String base, String name, String placesKey,
			boolean sounds, List<String> warnings) {

		// Without a places key this is the shared empty list; otherwise the list read is wrapped
		// so callers cannot change it.
		List<String> places = placesKey == null ? Collections.<String>emptyList()
				: Collections.unmodifiableList(tree.getStringList(base + "." + placesKey));
		// Trimmed, so a permission of only spaces counts as empty, meaning everyone.
		String permission = tree.getString(base + ".Permission", "").trim();

		Chat chat = null;
		if (tree.getBoolean(base + ".Chat.Enabled", false)) {
			List<String> lines = tree.getStringList(base + ".Chat.Lines");
			if (lines.isEmpty()) {
				warnings.add(base + ".Chat is enabled but has no Lines: no chat message is sent.");
			} else {
				// The sound is trimmed and stays empty unless sounds is true, so an empty string
				// stands for no sound in both cases.
				chat = new Chat(Collections.unmodifiableList(lines),
						sounds ? tree.getString(base + ".Chat.Sound", "").trim() : "");
			}
		}

		Bar bar = null;
		if (tree.getBoolean(base + ".Boss-Bar.Enabled", false)) {

			/* Unknown words fall back to the default, and say so. */
			String color = tree.getString(base + ".Boss-Bar.Color", "PINK").trim().toUpperCase(Locale.ROOT);
			// The check runs after upper-casing, so ' blue ' is accepted as BLUE; the warning
			// quotes the upper-cased value.
			if (!COLORS.contains(color)) {
				warnings.add(base + ".Boss-Bar.Color '" + color + "' is not one of "
						+ String.join(", ", COLORS) + ": PINK is used.");
				color = "PINK";
			}

			/* SOLID means the plain progress bar; SEGMENTED_* names map to the
			 * matching NOTCHED_* style. */
			String configured = tree.getString(base + ".Boss-Bar.Style", "PROGRESS").trim().toUpperCase(Locale.ROOT);
			// For example, 'segmented_10' becomes SEGMENTED_10 and then NOTCHED_10, which passes,
			// while SEGMENTED_8 becomes NOTCHED_8 and is rejected; the warning quotes the value
			// before mapping.
			String style = configured.equals("SOLID") ? "PROGRESS"
					: configured.replace("SEGMENTED_", "NOTCHED_");
			if (!STYLES.contains(style)) {
				warnings.add(base + ".Boss-Bar.Style '" + configured + "' is not one of "
						+ String.join(", ", STYLES) + ": PROGRESS is used.");
				style = "PROGRESS";
			}

			// A missing key gives 10; zero or a negative number is raised to 1 so Bar.seconds
			// keeps its at-least-1 rule.
			int seconds = tree.getInt(base + ".Boss-Bar.Duration-Seconds", 10);
			if (seconds < 1) {
				warnings.add(base + ".Boss-Bar.Duration-Seconds must be at least 1: 1 is used.");
				seconds = 1;
			}

			// The message may be empty: unlike the action bar and title, a blank boss bar message
			// is not treated as missing.
			bar = new Bar(tree.getString(base + ".Boss-Bar.Message", ""), color, style, seconds);
		}

		String actionBar = null;
		if (tree.getBoolean(base + ".Action-Bar.Enabled", false)) {
			// The untrimmed message is kept; only the blank test trims it.
			actionBar = tree.getString(base + ".Action-Bar.Message", "");
			if (actionBar.trim().isEmpty()) {
				warnings.add(base + ".Action-Bar is enabled but has no Message: no action bar is sent.");
				actionBar = null;
			}
		}

		/* An empty title with an empty subtitle shows nothing on screen, so it
		 * counts as no title at all. */
		Title title = null;
		if (tree.getBoolean(base + ".Title.Enabled", false)) {
			String main = tree.getString(base + ".Title.Title", "");
			String sub = tree.getString(base + ".Title.Subtitle", "");
			if (main.trim().isEmpty() && sub.trim().isEmpty()) {
				warnings.add(base + ".Title is enabled but has no Title or Subtitle: no title is sent.");
			} else {
				// Negative times are clamped to 0 without a warning, unlike Duration-Seconds.
				title = new Title(main, sub,
						Math.max(0, tree.getInt(base + ".Title.Fade-In", 10)),
						Math.max(0, tree.getInt(base + ".Title.Stay", 70)),
						Math.max(0, tree.getInt(base + ".Title.Fade-Out", 20)));
			}
		}

		return new Ad(name, places, permission, chat, bar, actionBar, title);
	}
}
