/*
 * Stand-in for Velocity's API (not served): a command that gets its arguments as an array.
 */
package com.velocitypowered.api.command;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface SimpleCommand extends Command {

    void execute(Invocation invocation);

    default CompletableFuture<List<String>> suggestAsync(Invocation invocation) {
        return CompletableFuture.completedFuture(List.of());
    }

    /** Who runs the command, with which alias and arguments. */
    interface Invocation {

        CommandSource source();

        String alias();

        String[] arguments();
    }
}
