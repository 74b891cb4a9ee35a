// Stand-in for Bukkit's World: a name and the armor stands spawned in it, by id.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class World {
	private final String name;
	private int lastId;
	public final Map<Integer, Entity> entities = new HashMap<Integer, Entity>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Every EntityType of the stand-in is an armor stand. */
	public Entity spawnEntity(Location location, EntityType type) {
		ArmorStand stand = new ArmorStand(++lastId, location);
		entities.put(lastId, stand);
		Bukkit.getServer().print("stand " + lastId + " spawned at " + location);
		return stand;
	}
}
