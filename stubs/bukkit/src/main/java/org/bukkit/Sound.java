/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): the game's sounds; a few of them, by their Bukkit names.
 */
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_BELL,
    BLOCK_NOTE_BLOCK_CHIME,
    BLOCK_NOTE_BLOCK_PLING,
    ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_PLAYER_LEVELUP,
    UI_BUTTON_CLICK,
    UI_TOAST_CHALLENGE_COMPLETE
}
