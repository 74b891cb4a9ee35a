// Stand-in for Bukkit's Player (and OfflinePlayer): an offline-mode UUID, op flag, granted
// permissions, the block looked at, and the menu open. What the player is shown is printed.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public class Player implements CommandSender {
	private final String name;
	/**
	 * Fixed when the player is made, while a Bukkit player's location follows their movement.
	 */
	private final Location location;
	private boolean op;
	private Inventory open;
	public final Set<String> permissions = new HashSet<String>();
	public Block target;

	public Player(String name, Location location) {
		this.name = name;
		this.location = location;
		this.target = new Block(location.getWorld(), location.getBlockX(), location.getBlockY() - 1, location.getBlockZ());
	}

	public String getName() {
		return name;
	}

	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public boolean isOnline() {
		return Bukkit.getPlayer(name) == this;
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	/** Ops have every permission. */
	public boolean hasPermission(String permission) {
		return op || permissions.contains(permission);
	}

	public Location getLocation() {
		return location.clone();
	}

	/** The block set by the console's look, at first the one under the player's feet. */
	public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
		return target;
	}

	public void sendMessage(String message) {
		Bukkit.getServer().print("to " + name + ": " + message);
	}

	public void openInventory(Inventory inventory) {
		open = inventory;
		Bukkit.getServer().print("menu for " + name + ": " + inventory);
	}

	/**
	 * No InventoryCloseEvent is fired here, unlike Bukkit.
	 */
	public void closeInventory() {
		if (open != null) {
			Bukkit.getServer().print("menu closed for " + name + ": " + open.getName());
			open = null;
		}
	}

	/** Nothing to resend: the stand-in has no client. */
	public void updateInventory() {
	}

	/** With no menu open, the player's own crafting view. */
	public Inventory getOpenInventory() {
		return open != null ? open : new Inventory(5, "container.crafting");
	}
}
