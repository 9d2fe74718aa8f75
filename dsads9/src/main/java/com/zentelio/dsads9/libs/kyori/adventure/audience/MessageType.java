package com.zentelio.dsads9.libs.kyori.adventure.audience;

import org.jetbrains.annotations.ApiStatus;

/**
 * Types to describe a message.
 *
 * @deprecated for removal
 */
@Deprecated
@ApiStatus.ScheduledForRemoval(inVersion = "5.0.0")
public enum MessageType {
  /**
   * Chat-type messages.
   *
   * @deprecated for removal
   */
  @Deprecated
  @ApiStatus.ScheduledForRemoval(inVersion = "5.0.0")
  CHAT,

  /**
   * System-type messages.
   *
   * @deprecated for removal
   */
  @Deprecated
  @ApiStatus.ScheduledForRemoval(inVersion = "5.0.0")
  SYSTEM
}
