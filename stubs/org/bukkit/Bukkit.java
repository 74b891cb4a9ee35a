// Stand-in for Bukkit's static entry point to the running server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public final class Bukkit {
	static Server server;

	public static Server getServer() {
		return server;
	}

	/** The online player of that name (case ignored), else null. */
	public static Player getPlayer(String name) {
		// Exact names only; Bukkit also accepts a name's start, returning the closest online
		// match.
		return server.players.get(name.toLowerCase());
	}

	/** The player as an offline-mode server knows them, online or not. */
	public static Player getOfflinePlayer(String name) {
		Player online = getPlayer(name);
		return online != null ? online : new Player(name, server.spawn);
	}

	public static Collection<Player> getOnlinePlayers() {
		return server.players.values();
	}

	public static Inventory createInventory(Object holder, int size, String title) {
		return new Inventory(size, title);
	}
}
