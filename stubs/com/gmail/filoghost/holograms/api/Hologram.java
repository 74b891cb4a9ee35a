// Stand-in for a HolographicDisplays hologram: its creation and deletion are printed.
package com.gmail.filoghost.holograms.api;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class Hologram {
	private final String text;

	Hologram(Location location, String... lines) {
		this.text = location + ": " + String.join(" / ", lines);
		Bukkit.getServer().print("hologram created at " + text);
	}

	/** Nothing to resend: the stand-in has no client. */
	public void update() {
	}

	public void delete() {
		Bukkit.getServer().print("hologram deleted at " + text);
	}
}
