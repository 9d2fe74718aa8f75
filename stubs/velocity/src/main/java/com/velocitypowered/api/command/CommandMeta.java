/*
 * Stand-in for Velocity's API (not served): a command's aliases, built before it is registered.
 */
package com.velocitypowered.api.command;

import java.util.Collection;

public interface CommandMeta {

    Collection<String> getAliases();

    interface Builder {

        Builder aliases(String... aliases);

        CommandMeta build();
    }
}
