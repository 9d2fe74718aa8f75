package com.zentelio.shaded.kyori.adventure.bossbar;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.UnmodifiableView;

/**
 * The viewer with read access to boss bars.
 */
public interface BossBarViewer {
  /**
   * Returns an unmodifiable collection of boss bars that are currently active.
   *
   * @return an unmodifiable collection of boss bars that are currently active.
   */
  @NotNull
  @UnmodifiableView
  Iterable<? extends BossBar> activeBossBars();
}
