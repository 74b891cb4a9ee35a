// Stand-in for Bukkit's Entity: an id and a position in a world; removal is printed.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public abstract class Entity {
	private final int id;
	private Location location;

	protected Entity(int id, Location location) {
		this.id = id;
		this.location = location.clone();
	}

	public abstract EntityType getType();

	public Location getLocation() {
		return location.clone();
	}

	/**
	 * Always returns true here, while Bukkit's teleport can fail and return false.
	 */
	public boolean teleport(Location location) {
		this.location = location.clone();
		return true;
	}

	public void remove() {
		if (location.getWorld().entities.remove(id) != null) {
			Bukkit.getServer().print("stand " + id + " removed at " + location);
		}
	}
}
