// Stand-in for Bukkit's ItemStack: a material and its meta; amount and data value are not kept.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {
	private final Material type;
	private ItemMeta meta;

	public ItemStack(Material type, int amount, short damage) {
		this.type = type;
		this.meta = type == Material.SKULL_ITEM ? new SkullMeta() : new ItemMeta();
	}

	public ItemStack(int type, int amount, short damage) {
		this(Material.getMaterial(type), amount, damage);
	}

	public Material getType() {
		return type;
	}

	/**
	 * Returns the stored meta itself, so edits take effect without setItemMeta, while Bukkit
	 * returns a copy.
	 */
	public ItemMeta getItemMeta() {
		return meta;
	}

	public void setItemMeta(ItemMeta meta) {
		this.meta = meta;
	}

	/** The display name, or the material where there is none, then the lore. */
	@Override
	public String toString() {
		return (meta.getDisplayName() != null ? meta.getDisplayName() : String.valueOf(type))
				+ (meta.getLore() != null ? " " + meta.getLore() : "");
	}
}
