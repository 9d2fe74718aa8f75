/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): a handler's failure.
 */
package org.bukkit.event;

public class EventException extends Exception {

    public EventException(Throwable cause) {
        super(cause);
    }
}
