/*
 * Stand-in for Velocity's API (not served): whoever runs a command: an Adventure audience with permissions.
 */
package com.velocitypowered.api.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSource extends Audience {

    boolean hasPermission(String permission);
}
