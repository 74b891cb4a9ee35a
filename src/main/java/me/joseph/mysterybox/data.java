/*
 * Wraps one YAML file. The constructor loads it once, getConfig hands out the live configuration
 * for callers to change, and save writes it back, printing an IOException instead of throwing it.
 */
package me.joseph.mysterybox;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A YAML file of the plug-in's own: data/data.yml holds boxes-list and each player's boxes keyed
 * by UUID.
 */
public class data {
	File file;
	YamlConfiguration config;

	public data(File file) {
		this.file = file;
		this.config = YamlConfiguration.loadConfiguration(file);
	}

	public YamlConfiguration getConfig() {
		return config;
	}

	public void save() {
		try {
			config.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
