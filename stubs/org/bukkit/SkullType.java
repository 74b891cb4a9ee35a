// Stand-in for Bukkit's SkullType: only what MysteryBox calls.
package org.bukkit;

public enum SkullType {
	PLAYER
}
