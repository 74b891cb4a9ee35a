// Stand-in for the HolographicDisplays plug-in's API: only what MysteryBox calls.
package com.gmail.filoghost.holograms.api;

import org.bukkit.Location;
import org.bukkit.plugin.java.JavaPlugin;

public class HolographicDisplaysAPI {
	public static Hologram createHologram(JavaPlugin plugin, Location location, String... lines) {
		return new Hologram(location, lines);
	}
}
