// Stand-in for Bukkit's PlayerInteractAtEntityEvent: a player right-clicks an entity.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/**
 * There is no player or click position, unlike Bukkit's event.
 */
public class PlayerInteractAtEntityEvent extends Event {
	private final Entity clicked;

	public PlayerInteractAtEntityEvent(Entity clicked) {
		this.clicked = clicked;
	}

	public Entity getRightClicked() {
		return clicked;
	}
}
