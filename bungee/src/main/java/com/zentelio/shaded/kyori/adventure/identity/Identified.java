package com.zentelio.shaded.kyori.adventure.identity;

import org.jetbrains.annotations.NotNull;

/**
 * Something which is associated with an identity.
 */
public interface Identified {
  /**
   * Gets the identity associated with this object.
   *
   * @return the identity
   */
  @NotNull
  Identity identity();
}
