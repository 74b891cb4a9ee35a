// Stand-in for Bukkit's Material: the materials MysteryBox names, and the block ids its config.yml uses.
package org.bukkit;

public enum Material {
	AIR(0), CHEST(54), STAINED_CLAY(159), STAINED_GLASS_PANE(160), SKULL_ITEM(397);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public static Material getMaterial(int id) {
		for (Material material : values()) {
			if (material.id == id) {
				return material;
			}
		}
		return null;
	}
}
