/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): a configuration text that does not parse.
 */
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message) {
        super(message);
    }
}
