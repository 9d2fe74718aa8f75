package com.zentelio.dsads9.libs.kyori.adventure.audience;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.jetbrains.annotations.ApiStatus;

/**
 * Indicates that this method implementation is provided to forward API changes, but that it is
 * not technically required.
 */
@Retention(RetentionPolicy.RUNTIME)
@ApiStatus.Internal
@interface ForwardingAudienceOverrideNotRequired {
}
