package com.zentelio.shaded.kyori.adventure.key;

import org.jetbrains.annotations.NotNull;

/**
 * Something that is associated with a {@link Key key}.
 */
public interface Keyed {
  /**
   * Gets the key.
   *
   * @return the key
   */
  @NotNull
  Key key();
}
