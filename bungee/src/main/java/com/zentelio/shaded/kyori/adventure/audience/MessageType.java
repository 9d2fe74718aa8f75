package com.zentelio.shaded.kyori.adventure.audience;

import org.jetbrains.annotations.ApiStatus;

/**
 * Placeholder {@code MessageType} stub.
 *
 * @deprecated scheduled for removal in 5.0.0
 */
@Deprecated
@ApiStatus.ScheduledForRemoval(inVersion = "5.0.0")
public enum MessageType {
  /**
   * Both constants share the enum's deprecation and removal target.
   */
  @Deprecated
  @ApiStatus.ScheduledForRemoval(inVersion = "5.0.0")
  CHAT,
  @Deprecated
  @ApiStatus.ScheduledForRemoval(inVersion = "5.0.0")
  SYSTEM;
}
