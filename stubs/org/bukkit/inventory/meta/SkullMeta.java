// Stand-in for Bukkit's SkullMeta. Nothing is drawn in the stand-in, so the owner's skin is not kept.
package org.bukkit.inventory.meta;

public class SkullMeta extends ItemMeta {
	public void setOwner(String owner) {
	}
}
