/*
 * Stand-in for Bukkit's API (Spigot/Paper are not served): an item; Adventure's Bukkit platform
 * names the type while it looks for a way to open books, which this server does not offer.
 */
package org.bukkit.inventory;

public class ItemStack {
}
