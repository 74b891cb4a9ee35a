/*
 * Shares data's file and save; reload swaps in a new YamlConfiguration, so a configuration taken
 * earlier from getConfig keeps the old values.
 */
package me.joseph.mysterybox;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * messages/data.yml, whose defaults Main adds on enable. reload re-reads the file.
 */
public class messages extends data {
	public messages(File file) {
		super(file);
	}

	public void reload() {
		config = YamlConfiguration.loadConfiguration(file);
	}
}
