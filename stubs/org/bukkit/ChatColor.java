// Stand-in for Bukkit's ChatColor: only what MysteryBox calls.
package org.bukkit;

public enum ChatColor {
	AQUA('b'), GREEN('a'), WHITE('f'), YELLOW('e');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "§" + code;
	}

	public static String stripColor(String input) {
		return input == null ? null : input.replaceAll("(?i)§[0-9a-fk-or]", "");
	}
}
