/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): something that happens on the server.
 */
package org.bukkit.event;

public abstract class Event {
}
