// Stand-in for Bukkit's EntityType: only what MysteryBox calls.
package org.bukkit.entity;

public enum EntityType {
	ARMOR_STAND
}
