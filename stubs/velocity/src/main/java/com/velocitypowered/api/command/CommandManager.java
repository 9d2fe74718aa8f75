/*
 * Stand-in for Velocity's API (not served): registers commands under their aliases.
 */
package com.velocitypowered.api.command;

public interface CommandManager {

    CommandMeta.Builder metaBuilder(String alias);

    void register(CommandMeta meta, Command command);
}
