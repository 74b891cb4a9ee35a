// Stand-in for Bukkit's Action: only what MysteryBox calls.
package org.bukkit.event.block;

public enum Action {
	RIGHT_CLICK_BLOCK
}
