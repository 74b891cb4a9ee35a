// Stand-in for a Minecraft server running Bukkit (a host program, not rebuilt): one world named
// "world", players who join and quit, a plug-in loaded from plugin.yml on the classpath, events,
// a scheduler driven by ticks, and a console that reads lines from standard input (README).
// What a player would see, and what happens in the world, is printed one line each.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final File folder;
	private final World world = new World("world");
	final Location spawn = new Location(world, 0.5, 64, 0.5);
	final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final List<BukkitRunnable> tasks = new ArrayList<BukkitRunnable>();
	private final PluginManager pluginManager = new PluginManager();
	private final ConsoleCommandSender console = new ConsoleCommandSender();
	private Set<String> commands;
	public JavaPlugin plugin;
	/** Every line printed, for the tests. */
	public final List<String> output = new ArrayList<String>();

	/** A server whose plugins/ folder is in the given folder. */
	public Server(File folder) {
		this.folder = folder;
		// Each new Server replaces the static one, as every test does; Bukkit.setServer throws if
		// a server is already set.
		Bukkit.server = this;
	}

	/** Prints a line as the console shows it, without colour codes. */
	public void print(String line) {
		line = ChatColor.stripColor(line);
		output.add(line);
		System.out.println(line);
	}

	/** Loads the plug-in that plugin.yml names and enables it. */
	@SuppressWarnings("unchecked")
	public void start() throws ReflectiveOperationException {
		Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
		commands = ((Map<String, Object>) description.get("commands")).keySet();
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).newInstance();
		plugin.init(new File(folder, "plugins/" + description.get("name")));
		plugin.onEnable();
	}

	public void stop() {
		plugin.onDisable();
		tasks.clear();
	}

	public World getWorld(String name) {
		// Only the one world named "world" exists here; a server finds any of its loaded worlds by
		// name.
		return world.getName().equals(name) ? world : null;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public void broadcastMessage(String message) {
		print("broadcast: " + message);
	}

	/** A command of plugin.yml goes to the plug-in, with the word typed as label; any other is the game's. */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split(" +");
		if (!commands.contains(words[0].toLowerCase())) {
			// A command that plugin.yml does not list is only printed and reported as not handled;
			// a real server runs it, as with give or xp.
			print("command: " + commandLine);
			return false;
		}
		// This Command carries no name, aliases or usage, unlike the PluginCommand a server passes
		// to onCommand.
		return plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	public void schedule(BukkitRunnable task) {
		tasks.add(task);
	}

	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			for (BukkitRunnable task : new ArrayList<BukkitRunnable>(tasks)) {
				if (!task.tick()) {
					tasks.remove(task);
				}
			}
		}
	}

	private Block block(String[] words) {
		return new Block(world, Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
	}

	/** One console line (README): a player's action, ticks, or a console command. */
	public void run(String line) {
		String[] words = line.trim().split(" +");
		Player player = words.length > 1 ? Bukkit.getPlayer(words[1]) : null;
		if (player == null && words[0].matches("quit|op|perm|as|look|click|break|slot|touch")) {
			print("no player online named " + words[1]);
			return;
		}
		switch (words[0]) {
		case "join":
			players.put(words[1].toLowerCase(), new Player(words[1], spawn));
			break;
		case "quit":
			pluginManager.callEvent(new PlayerQuitEvent(player));
			players.remove(words[1].toLowerCase());
			break;
		case "op":
			player.setOp(true);
			break;
		case "perm":
			player.permissions.add(words[2]);
			break;
		case "as":
			dispatchCommand(player, line.trim().split(" +", 3)[2].replaceFirst("^/", ""));
			break;
		case "look":
			player.target = block(words);
			break;
		case "click":
			pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block(words)));
			break;
		case "break":
			pluginManager.callEvent(new BlockBreakEvent(block(words), player));
			break;
		case "slot":
			Inventory menu = player.getOpenInventory();
			pluginManager.callEvent(new InventoryClickEvent(player, menu, menu.getItem(Integer.parseInt(words[2]))));
			break;
		case "damage":
			pluginManager.callEvent(new EntityDamageEvent(world.entities.get(Integer.parseInt(words[1]))));
			break;
		case "touch":
			pluginManager.callEvent(new PlayerInteractAtEntityEvent(world.entities.get(Integer.parseInt(words[2]))));
			break;
		case "tick":
			tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
			break;
		default:
			dispatchCommand(console, line);
		}
	}

	/** The console: lines from standard input until "stop" or their end; blank and # lines skipped. */
	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(System.out, true, "UTF-8"));
		Server server = new Server(new File("."));
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
				try {
					server.run(line);
				} catch (RuntimeException e) {
					server.print("error: " + e);
				}
			}
		}
		server.stop();
	}
}
