/*
 * Stand-in for Velocity's API (not served): a command.
 */
package com.velocitypowered.api.command;

public interface Command {
}
