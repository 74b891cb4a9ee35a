// Stand-in for Bukkit's Inventory (and the InventoryView of getOpenInventory): a titled chest menu.
package org.bukkit.inventory;

public class Inventory {
	private final String name;
	private final ItemStack[] items;

	/**
	 * Any size is accepted, while Bukkit's chest inventories need a multiple of 9.
	 */
	public Inventory(int size, String name) {
		this.items = new ItemStack[size];
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return name;
	}

	public ItemStack getItem(int slot) {
		return items[slot];
	}

	public void setItem(int slot, ItemStack item) {
		items[slot] = item;
	}

	/** The title, then each filled slot with its item. */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(name);
		for (int slot = 0; slot < items.length; slot++) {
			if (items[slot] != null) {
				text.append(" | ").append(slot).append(": ").append(items[slot]);
			}
		}
		return text.toString();
	}
}
