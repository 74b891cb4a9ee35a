/*
 * Builds a box menu one item at a time. addItem gives an item the box's configured display name
 * and lore, with & turned into the § colour sign, puts it in the shared next slot and reopens the
 * menu. The constructor resets that counter and stores the plugin that addItem reads config from,
 * so it must run first.
 */
package me.joseph.mysterybox;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MysteryVault {
	/**
	 * Static, so all calls share one slot counter, reset only when a MysteryVault is constructed.
	 * Each addItem fills the next slot.
	 */
	static int slot = 0;
	static Main plugin;
	public MysteryVault(Main main) {
		MysteryVault.slot = 0;
		MysteryVault.plugin = main;
	}
	
	public static void addItem(String boxName, Inventory inv, Player player, ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(plugin.getConfig().getString("Box." + boxName + ".displayname").replaceAll("&", "§"));
        List<String> lore = plugin.getConfig().getStringList("Box." + boxName + ".lore");
        List<String> newLore = new ArrayList<String>();
        for(String stri : lore) {
            newLore.add(stri.replaceAll("&", "§").replaceAll("%star%", Character.toString((char) 10032).toUpperCase()));
            // setLore runs only inside the loop, so a box with no configured lore leaves the
            // item's existing lore as it was.
            meta.setLore(newLore);
        }
        item.setItemMeta(meta);
        inv.setItem(MysteryVault.slot, item);
        slot++;
        // The inventory is reopened after every added item.
        player.openInventory(inv);
    }
}
