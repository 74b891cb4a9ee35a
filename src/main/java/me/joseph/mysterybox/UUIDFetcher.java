/*
 * Returns the UUID of the player that Bukkit.getOfflinePlayer gives for the name, online or not.
 */
package me.joseph.mysterybox;

import java.util.UUID;

import org.bukkit.Bukkit;

/**
 * The UUID that the server's profile lookup gives for a name, for players who are not online.
 */
public class UUIDFetcher {
	public static UUID getUUIDOf(String name) {
		return Bukkit.getOfflinePlayer(name).getUniqueId();
	}
}
