package com.zentelio.shaded.kyori.adventure.key;

import org.jetbrains.annotations.NotNull;

/**
 * Something that is associated with a namespace.
 */
public interface Namespaced {
  /**
   * Gets the namespace.
   *
   * @return the namespace
   */
  @KeyPattern.Namespace
  @NotNull
  String namespace();
}
