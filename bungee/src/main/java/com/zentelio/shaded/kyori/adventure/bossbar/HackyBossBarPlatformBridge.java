/*
 * Declares an empty, deprecated, internal abstract class annotated as platform API.
 */
package com.zentelio.shaded.kyori.adventure.bossbar;

import com.zentelio.shaded.kyori.adventure.util.PlatformAPI;

import org.jetbrains.annotations.ApiStatus;

@Deprecated
@PlatformAPI
@ApiStatus.Internal
abstract class HackyBossBarPlatformBridge {
}
