/*
 * Uses the location plugin.noclickopen holds for the player as anchor; a null clicked leaves
 * plugin.inUse untouched.
 */
package me.joseph.mysterybox;

import org.bukkit.entity.Player;

/**
 * The falling chest of a box opened by command: it drops onto the player, with no block to free.
 */
public class MysteryBox2 extends MysteryBox {
	public MysteryBox2(Main plugin, Player p, String box) {
		super(plugin, p, plugin.noclickopen.get(p), null);
	}
}
