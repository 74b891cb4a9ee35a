// Stand-in for Bukkit's ArmorStand. Nothing is drawn or moved by physics in the stand-in, so the
// look and gravity setters change nothing.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/**
 * The helmet and name setters are empty too, while Bukkit keeps both on the stand.
 */
public class ArmorStand extends Entity {
	public ArmorStand(int id, Location location) {
		super(id, location);
	}

	@Override
	public EntityType getType() {
		return EntityType.ARMOR_STAND;
	}

	public void setHelmet(ItemStack helmet) {
	}

	public void setCustomName(String customName) {
	}

	public void setCustomNameVisible(boolean visible) {
	}

	public void setVisible(boolean visible) {
	}

	public void setGravity(boolean gravity) {
	}
}
