/*
 * Resolves and plays a configured sound name. Names containing a colon or dot are treated as keys
 * and played as lowercase strings. Any other name is looked up as a Sound constant through a
 * reflected static valueOf, and an unknown name plays nothing. playable applies the same split to
 * check a sound ahead of playback.
 */
package com.zentelio.dsads9.spigot.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Locale;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Sound playback across versions.
 *
 * <p>A sound is either a {@code namespace:key} (or dotted) key, played by its string, or the
 * name of a {@link Sound} constant.
 */
public final class Sounds {

    private Sounds() {
    }

    // Sound#valueOf(String), looked up by reflection; null where there is no static one.
    private static final Method VALUE_OF = valueOf();

    /**
     * Kept only when the reflected method is static; when this returns null, find returns null for
     * every name.
     */
    private static Method valueOf() {
        try {
            Method method = Sound.class.getMethod("valueOf", String.class);
            return Modifier.isStatic(method.getModifiers()) ? method : null;
        } catch (NoSuchMethodException | LinkageError e) {
            return null;
        }
    }

    /** Is this a {@code namespace:key} (or legacy dotted) reference rather than an enum name? */
    public static boolean isKey(String sound) {
        // For example, "minecraft:ui.button.click" and "random.click" count as keys, but
        // "ENTITY_PLAYER_LEVELUP" does not.
        return sound.indexOf(':') >= 0 || sound.indexOf('.') >= 0;
    }

    /**
     * The constant for this name, if the running version knows one.
     *
     * @return the sound, or {@code null} when it is a key, or a name this version does not have
     */
    public static Sound find(String name) {
        if (VALUE_OF == null) {
            return null;
        }
        try {
            // The name is trimmed and upper-cased first, so " entity_player_levelup " finds
            // ENTITY_PLAYER_LEVELUP. An unknown name throws inside valueOf and ends up as null.
            return (Sound) VALUE_OF.invoke(null, name.trim().toUpperCase(Locale.ROOT));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return null;
        }
    }

    /** Can this sound be played on this server? An empty name counts as playable. */
    public static boolean playable(String sound) {
        // Keys are not checked here; they are passed on as they are.
        return sound.isEmpty() || isKey(sound) || find(sound) != null;
    }

    /** Play a sound to the player at base volume and pitch. */
    public static void play(Player player, String sound) {
        if (sound.isEmpty()) {
            return;
        }
        if (isKey(sound)) {
            // Keys are lower-cased, so "Minecraft:UI.Button.Click" is sent as
            // "minecraft:ui.button.click".
            player.playSound(player.getLocation(), sound.toLowerCase(Locale.ROOT), 1f, 1f);
            return;
        }
        Sound resolved = find(sound);
        if (resolved != null) {
            player.playSound(player.getLocation(), resolved, 1f, 1f);
        }
    }
}
