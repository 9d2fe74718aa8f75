package com.zentelio.shaded.kyori.adventure.dialog;

/**
 * Represents something that is or may be converted into a dialog.
 */
public interface DialogLike {
}
