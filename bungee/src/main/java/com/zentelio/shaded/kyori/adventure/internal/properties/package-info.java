/**
 * Marks this package as internal API through a package-level annotation.
 */
@ApiStatus.Internal
package com.zentelio.shaded.kyori.adventure.internal.properties;

import org.jetbrains.annotations.ApiStatus;
