// Stand-in for Bukkit's JavaPlugin: the data folder plugins/<name>/, config.yml with the packaged
// one as defaults, and a logger that prints to the console.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
	private File dataFolder;
	private YamlConfiguration config;
	private Logger logger;

	/** Called by the server that loads the plug-in, before onEnable. */
	public final void init(File dataFolder) {
		this.dataFolder = dataFolder;
		final String name = dataFolder.getName();
		logger = Logger.getAnonymousLogger();
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				// Only the raw message is printed, and the level, parameters and any attached
				// exception are dropped.
				getServer().print("[" + name + "] " + record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	public Logger getLogger() {
		return logger;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	private File configFile() {
		return new File(dataFolder, "config.yml");
	}

	private InputStream packagedConfig() {
		return getClass().getResourceAsStream("/config.yml");
	}

	public YamlConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(configFile());
		config.setDefaults(YamlConfiguration.loadConfiguration(packagedConfig()));
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Copies the packaged config.yml, comments and all, unless the file is there. */
	public void saveDefaultConfig() {
		try (InputStream in = packagedConfig()) {
			if (!configFile().exists()) {
				dataFolder.mkdirs();
				Files.copy(in, configFile().toPath());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
