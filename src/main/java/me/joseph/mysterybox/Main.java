/*
 * Runs a reward-box plugin: ops register block locations as boxes, and players who right-click one
 * see a vault window listing the box names stored under their UUID. Picking a box opens a YES/NO
 * window; YES removes one entry of that box, marks the clicked location in use and starts
 * MysteryBox, or MysteryBox2 when the vault came from the open command. reward() later draws a
 * prize from config, runs its commands and clears the player's entries. The public maps keyed by
 * Player carry each step's state between handlers, and quitting or disabling mid-opening gives
 * back the box already taken.
 */
package me.joseph.mysterybox;

import com.gmail.filoghost.holograms.api.Hologram;
import com.gmail.filoghost.holograms.api.HolographicDisplaysAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.SkullType;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Main extends JavaPlugin implements Listener {

	/**
	 * Set in onEnable from data/data.yml; holds "boxes-list" of location strings from loc2str and,
	 * under each player's UUID string, the list of box names that player owns.
	 */
	data data;
	/**
	 * Set in onEnable from messages/data.yml, with every text default added there; window titles
	 * and button names are compared against these texts after & becomes §.
	 */
	messages messages;

	/**
	 * Inclusive on both ends: for 1 and 5, nextInt(5) gives 0..4 and adding 1 gives 1..5. A new
	 * Random is made on each call, and upper must be at least lower or nextInt gets a bound of
	 * zero or less and throws.
	 */
	public int getRandom(int lower, int upper) {
		final Random rand = new Random();
		return rand.nextInt((upper - lower) + 1) + lower;
	}

	/**
	 * Creates the plugin folder if needed and copies the bundled default config.yml only when none
	 * exists; any failure is only printed.
	 */
	private void createConfig() {
		try {
			if (!getDataFolder().exists()) {
				getDataFolder().mkdirs();
			}
			final File file = new File(getDataFolder(), "config.yml");
			if (!file.exists()) {
				this.getLogger().info("Config.yml not found, creating!");
				getConfig().options().copyDefaults(true);
				saveDefaultConfig();
			} else {
				this.getLogger().info("Config.yml found, loading!");
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reverses loc2str: "world:10:64:-3" gives x 10, y 64, z -3 in the named world, with yaw and
	 * pitch 0. A world that is not loaded leaves the location with a null world, and fewer than
	 * four parts throws.
	 */
	public Location str2loc(final String coords) {
		final String[] parts = coords.split("\\:");
		final Location loc = new Location(this.getServer().getWorld(parts[0]), 0, 0, 0);
		loc.setX(Double.parseDouble(parts[1]));
		loc.setY(Double.parseDouble(parts[2]));
		loc.setZ(Double.parseDouble(parts[3]));
		return loc;
	}

	/**
	 * Uses block coordinates, so every point inside a block gives the same key; x 10.7 becomes 10
	 * and x -0.5 becomes -1. The click handler, create/remove commands and block breaking all
	 * compare boxes-list entries in this form.
	 */
	public String loc2str(final Location loc) {
		return new StringBuilder(loc.getWorld().getName()).append(":").append(loc.getBlockX()).append(":")
				.append(loc.getBlockY()).append(":").append(loc.getBlockZ()).toString();
	}

	/**
	 * Needs chests to hold the player's chosen box name. It draws an index from 1 to PrizesSize
	 * and calls itself again with a fresh index when that index has no Box entry or the roll
	 * misses its chance. With PrizesSize 3, index 2, roll 40 and Chance.<box>.2 at 50, 40 <= 50 so
	 * prize 2 is given; a roll of 70 would redraw.
	 */
	public void reward(Player p) {
		final int prizessize = getConfig().getInt("Box." + chests.get(p) + ".PrizesSize");
		final int random = getRandom(1, prizessize);
		if (getConfig().getStringList("Box." + chests.get(p) + "." + random) == null
				|| !getConfig().contains("Box." + chests.get(p) + "." + random)) {
			reward(p);
			return;
		}
		// The roll is a whole number 0..100 held as a double, so a configured chance of 100 always
		// passes and 0 passes only on a roll of 0.
		double chance = getRandom(0, 100);
		if (!(chance <= getConfig().getDouble("Chance." + chests.get(p) + "." + random))) {
			reward(p);
			return;
		}
		if (chance <= getConfig().getDouble("Chance." + chests.get(p) + "." + random)) {
			// Each prize command runs as the console, with & turned into § and %player% replaced
			// by the winner's name.
			for (final String s : getConfig().getStringList("Box." + chests.get(p) + "." + random)) {
				Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(),
						s.replaceAll("&", "§").replaceAll("%player%", p.getName()));
			}
			// The Messages lines for the same box and index are sent to the winner only.
			final List<String> lore = getConfig().getStringList("Messages." + chests.get(p) + "." + random);
			for (final String x : lore) {
				p.sendMessage(x.replaceAll("&", "§"));
			}
			// Clearing these entries lets the player open another box; block and saved are left as
			// they are.
			if (opening.contains(p)) {
				opening.remove(p);
			}
			if (chests.containsKey(p)) {
				chests.remove(p);
			}
			if (noclickopen.containsKey(p)) {
				noclickopen.remove(p);
			}
			if (opened.containsKey(p)) {
				opened.remove(p);
			}
			if (clicked.containsKey(p)) {
				clicked.remove(p);
			}
			p.closeInventory();
			p.updateInventory();
			return;
		}
	}

	/**
	 * Player to their own position, set by openbox2 for command openings; while present, YES
	 * starts MysteryBox2, the in-use checks are skipped, and right-clicking a box block is
	 * refused.
	 */
	public HashMap<Player, Location> noclickopen = new HashMap<Player, Location>();
	/**
	 * The vault item the player picked, shown again in slot 13 of the confirmation window.
	 */
	public HashMap<Player, ItemStack> saved = new HashMap<Player, ItemStack>();
	/**
	 * Location to true, set on YES for both the centred location and the raw clicked block; the
	 * click handlers check only the clicked block.
	 */
	public HashMap<Location, Boolean> inUse = new HashMap<Location, Boolean>();
	/**
	 * Clicked block centre (+0.5 on x and z) with yaw and pitch turned back toward the player, set
	 * on each box right-click.
	 */
	public HashMap<Player, Location> opened = new HashMap<Player, Location>();
	/**
	 * Holds the same values as opened but as a separate Location object.
	 */
	public HashMap<Player, Location> block = new HashMap<Player, Location>();
	/**
	 * Box name the player picked in the vault, taken from the item name without colour codes; read
	 * by YES, reward, quit and onDisable.
	 */
	public HashMap<Player, String> chests = new HashMap<Player, String>();
	/**
	 * Players who pressed YES, kept until reward or quit; listed players cannot pick another box
	 * and get a box back if they leave.
	 */
	public ArrayList<Player> opening = new ArrayList<Player>();
	/**
	 * Two holograms per registered box, built in onEnable, updated every second and deleted on
	 * disable.
	 */
	public ArrayList<Hologram> holograms = new ArrayList<Hologram>();
	/**
	 * Armor stands listed here cannot be damaged or interacted with and are removed on disable.
	 */
	public ArrayList<ArmorStand> armor = new ArrayList<ArmorStand>();
	/**
	 * Raw location of the last box block the player right-clicked; this is the key for in-use
	 * checks.
	 */
	public HashMap<Player, Location> clicked = new HashMap<Player, Location>();

	/**
	 * Rounds to a whole number and adds 180 without wrapping: yaw 30.4 gives 210, yaw 200 gives
	 * 380. It is applied to pitch as well, so pitch -45 gives 135.
	 */
	public float get180RotationOfFloat(float angle) {
		float yaw = Math.round(angle);
		yaw += 180;
		return yaw;
	}

	@EventHandler
	public void PlayerInteractEvent(PlayerInteractEvent e) {
		// Only right-clicks on blocks count, and an event another handler already cancelled is
		// left alone.
		if (e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
			if (e.isCancelled()) {
				return;
			}
			// The box list is read from the data config on each click, so create/remove take
			// effect at once.
			final List<String> h = data.getConfig().getStringList("boxes-list");
			try {
				// Any exception while checking or opening is printed; the player is sent nothing.
				if (h.contains(loc2str(e.getClickedBlock().getLocation()))) {
					// A command opening left without pressing YES no longer holds the player.
					if (!opening.contains(e.getPlayer())) {
						noclickopen.remove(e.getPlayer());
					}
					// Stale block and opened entries from an earlier click are dropped before the
					// new ones are stored.
					if (!noclickopen.containsKey(e.getPlayer())) {
						if (block.containsKey(e.getPlayer())) {
							block.remove(e.getPlayer());
						}
						if (opened.containsKey(e.getPlayer())) {
							opened.remove(e.getPlayer());
						}
						// Cancelling stops the block's own use, so a registered ender chest does
						// not open its own window.
						e.setCancelled(true);
						openvaultgui(e.getPlayer());
						// For a block at 10, 64, -3 and player yaw 30, both locations become 10.5,
						// 64, -2.5 with yaw 210; two objects are built because Location is
						// mutable.
						final Location locs2 = new Location(e.getClickedBlock().getLocation().getWorld(),
								e.getClickedBlock().getLocation().getX(), e.getClickedBlock().getLocation().getY(),
								e.getClickedBlock().getLocation().getZ(),
								get180RotationOfFloat(e.getPlayer().getLocation().getYaw()),
								get180RotationOfFloat(e.getPlayer().getLocation().getPitch())).add(0.5, 0, 0.5);
						final Location locs3 = new Location(e.getClickedBlock().getLocation().getWorld(),
								e.getClickedBlock().getLocation().getX(), e.getClickedBlock().getLocation().getY(),
								e.getClickedBlock().getLocation().getZ(),
								get180RotationOfFloat(e.getPlayer().getLocation().getYaw()),
								get180RotationOfFloat(e.getPlayer().getLocation().getPitch())).add(0.5, 0, 0.5);
						opened.put(e.getPlayer(), locs2);
						block.put(e.getPlayer(), locs3);
						// The raw block location, without the 0.5 offset, is the key later used
						// for the in-use check.
						clicked.put(e.getPlayer(), e.getClickedBlock().getLocation());
						e.setCancelled(true);
					} else {
						// A box being opened by command (noclickopen) blocks opening at a box
						// block until its reward clears it.
						e.setCancelled(true);
						e.getPlayer().sendMessage(messages.getConfig().getString("open-error").replaceAll("&", "§"));
					}
				}
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@EventHandler
	public void onInventoryClickEvent(final InventoryClickEvent e) {
		final Player p = (Player) e.getWhoClicked();
		final ItemStack item = e.getCurrentItem();
		final Inventory inv = e.getInventory();
		// Any click on a real item in the no-box window just closes it; titles are matched with
		// contains.
		if (e.getCurrentItem() != null && e.getCurrentItem().getType() != Material.AIR
				&& inv.getName().contains(messages.getConfig().getString("no-box-gui-title").replaceAll("&", "§"))) {
			e.setCancelled(true);
			p.closeInventory();
			p.updateInventory();
		}
		// Handles the confirmation window built by InventoryClickEvent.
		if (inv.getName().contains(messages.getConfig().getString("are-you-sure").replaceAll("&", "§"))) {

			// Clicks on real items are cancelled so nothing can be taken from the window.
			if (e.getCurrentItem() != null && e.getCurrentItem().getType() != Material.AIR) {
				e.setCancelled(true);
				p.updateInventory();
			}
			if (e.getCurrentItem() != null && e.getCurrentItem().getType() != Material.AIR) {
				// Buttons are told apart by display name, ignoring case; the box item in slot 13
				// matches neither, so clicking it does nothing more.
				if (messages.getConfig().getString("no-gui").replaceAll("&", "§")
						.equalsIgnoreCase(item.getItemMeta().getDisplayName())) {
					p.closeInventory();
					return;
				}
				if (messages.getConfig().getString("yes-gui").replaceAll("&", "§")
						.equalsIgnoreCase(item.getItemMeta().getDisplayName())) {
					// Block openings are refused while the clicked block is marked in use; command
					// openings skip this check.
					if (!noclickopen.containsKey(p) && inUse.containsKey(clicked.get(p)) && inUse.get(clicked.get(p))) {
						p.sendMessage(messages.getConfig().getString("in-use").replaceAll("&", "§"));
						p.closeInventory();
					} else {
						// The player is added to opening before the box is taken, so quitting from
						// here on gives the box back through quit.
						p.closeInventory();
						opening.add(p);
						// Takes one entry of the chosen name from the player's saved list: [gold,
						// gold, iron] becomes [gold, iron].
						removebox(p.getName(), chests.get(p));
						if (messages.getConfig().getBoolean("open-broadcast")) {
							Bukkit.getServer()
									.broadcastMessage(
											messages.getConfig().getString("open-broadcast-message")
													.replaceAll("&", "§").replaceAll("%player%", p.getName())
													.replaceAll("%box%", chests.get(p)));
						}
						if (noclickopen.containsKey(p)) {
							new MysteryBox2(this, p, chests.get(p));
						}
						if (!noclickopen.containsKey(p)) {
							new MysteryBox(this, p, chests.get(p));
							// Both the player-facing location and the clicked block are marked in
							// use. The in-use check in the click handlers looks up the clicked
							// block.
							inUse.put(opened.get(p), true);
							inUse.put(clicked.get(p), true);
						}
					}
				}
			}
		}
	}

	/**
	 * The vault window has gui-size slots, which Bukkit requires to be a multiple of 9. A player
	 * with no saved boxes instead gets a nine-slot error window filled with panes named by the
	 * no-box message.
	 */
	public void openvaultgui(Player p) {
		final Inventory kitMenu = Bukkit.createInventory(null, getConfig().getInt("gui-size"),
				messages.getConfig().getString("mystery-box-gui-name").replaceAll("&", "§"));

		final List<String> h = data.getConfig().getStringList(String.valueOf(p.getUniqueId()));

		if (h == null || h.isEmpty() || h.size() == 0) {
			final Inventory noBoxMenu = Bukkit.createInventory(null, 9,
					messages.getConfig().getString("no-box-gui-title").replaceAll("&", "§"));
			ItemStack s = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 14);
			ItemMeta sm = s.getItemMeta();
			sm.setDisplayName(messages.getConfig().getString("no-box").replaceAll("&", "§"));
			s.setItemMeta(sm);
			noBoxMenu.setItem(0, s);
			noBoxMenu.setItem(1, s);
			noBoxMenu.setItem(2, s);
			noBoxMenu.setItem(3, s);
			noBoxMenu.setItem(4, s);
			noBoxMenu.setItem(5, s);
			noBoxMenu.setItem(6, s);
			noBoxMenu.setItem(7, s);
			noBoxMenu.setItem(8, s);
			p.openInventory(noBoxMenu);
			return;
		}
		if (!data.getConfig().contains(String.valueOf(p.getUniqueId()))) {
			return;
		}
		new MysteryVault(this);
		for (int i = 0; i < h.size(); i++) {

			final String name = h.get(i);
			// Names whose Box section is gone from config are skipped here; the repeating task in
			// onEnable also purges them.
			if (getConfig().contains("Box." + name)) {

				// Only the types head and block add an item; any other type shows nothing for that
				// box.
				if (getConfig().getString("Box." + name + ".falling-chest-type").equalsIgnoreCase("head")) {
					// The skull data value is the ordinal of SkullType.PLAYER, and the head owner
					// comes from falling-chest-head.
					ItemStack skull = new ItemStack(Material.SKULL_ITEM, 1, (short) SkullType.PLAYER.ordinal());
					final SkullMeta meta = (SkullMeta) skull.getItemMeta();
					meta.setOwner(getConfig().getString("Box." + name + ".falling-chest-head"));
					skull.setItemMeta(meta);
					MysteryVault.addItem(name, kitMenu, p, skull);
				}
				if (getConfig().getString("Box." + name + ".falling-chest-type").equalsIgnoreCase("block")) {
					// The item is built from the numeric id and data value in
					// falling-chest-block-id and falling-chest-block-subid.
					final ItemStack itemToAdd = new ItemStack(
							getConfig().getInt("Box." + name + ".falling-chest-block-id"), 1, (short) getConfig()
									.getInt("Box." + name + ".falling-chest-block-subid"));
					MysteryVault.addItem(name, kitMenu, p, itemToAdd);
				}
			}
		}
	}

	/**
	 * Command opening: the player's own position, offset by 0.5 with reversed yaw and pitch, is
	 * stored in noclickopen before the vault opens, so later steps treat this as a command
	 * opening.
	 */
	public void openbox2(Player p) {
		final Location locs3 = new Location(p.getLocation().getWorld(), p.getLocation().getX(),
				p.getLocation().getY(), p.getLocation().getZ(),
				get180RotationOfFloat(p.getLocation().getYaw()), get180RotationOfFloat(p.getLocation().getPitch()))
						.add(0.5, 0, 0.5);
		noclickopen.put(p, locs3);
		openvaultgui(p);
	}

	@Override
	public boolean onCommand(final CommandSender sender, final Command command, final String label,
			final String[] args) {
		// Dispatch is by argument count. "remove" with one argument unregisters the targeted box
		// block, "remove" with three takes a box from a player, and "add" takes exactly four
		// arguments.
		if (label.equalsIgnoreCase("mysterybox")) {
			if (sender instanceof Player) {
				final Player player = (Player) sender;
				// With no arguments, ops get nine blank lines and then the help text; others get a
				// single line.
				if (args.length == 0) {
					if (!player.isOp()) {
						player.sendMessage(ChatColor.YELLOW + "Made by Alex Doe / AlexD");
					}
					if (player.isOp()) {
						for (int i = 1; i < 10; i++) {
							player.sendMessage("");
						}
						player.sendMessage(ChatColor.YELLOW + "Made by Alex Doe / AlexD");
						player.sendMessage(ChatColor.AQUA + "/mysterybox add <player> <box name> <amount>"
								+ ChatColor.WHITE + "To add box for a player");
						player.sendMessage(ChatColor.AQUA + "/mysterybox remove <player> <box name> " + ChatColor.WHITE
								+ "To remove box for a player");
						player.sendMessage(ChatColor.AQUA + "/mysterybox addall <box name> <amount>" + ChatColor.WHITE
								+ "To add box for all online players");
						player.sendMessage(ChatColor.AQUA + "/mysterybox create " + ChatColor.WHITE
								+ "Look at enderchest to create a mysterybox");
						player.sendMessage(ChatColor.AQUA + "/mysterybox remove " + ChatColor.WHITE
								+ "Look at enderchest to remove a mysterybox");
						player.sendMessage(
								ChatColor.AQUA + "/mysterybox sethead <box>" + " <head> " + ChatColor.WHITE + "Set falling block head");
						player.sendMessage(ChatColor.AQUA + "/mysterybox settype <box> <type> " + ChatColor.WHITE
								+ "Set type of falling block <head,block>");
						player.sendMessage(ChatColor.AQUA + "/mysterybox reload " + ChatColor.WHITE + "To reload config");
					}
				}
			}
			// addall is allowed for ops and the console. The amount is parsed per player inside
			// the try, so a bad number prints one stack trace per online player, while the op is
			// still told it worked.
			if (args.length == 3 && args[0].equalsIgnoreCase("addall")) {
				if ((sender instanceof Player)) {
					final Player player = (Player) sender;
					if (player.isOp()) {
						for (final Player p : Bukkit.getOnlinePlayers()) {
							try {
								addbox(p.getName(), args[1], Integer.parseInt(args[2]));
							} catch (final Exception e) {
								e.printStackTrace();
							}
						}
						player.sendMessage(messages.getConfig().getString("add-box-to-online-players").replaceAll("&", "§"));
					}
				}
				if ((sender instanceof ConsoleCommandSender)) {
					for (final Player p : Bukkit.getOnlinePlayers()) {
						try {
							addbox(p.getName(), args[1], Integer.parseInt(args[2]));
						} catch (final Exception e) {
							e.printStackTrace();
						}
					}
				}

			}
			if (args.length == 1) {
				// open needs mysterybox-open-command set true but no op status.
				if (args[0].equalsIgnoreCase("open") && sender instanceof Player
						&& getConfig().getBoolean("mysterybox-open-command")) {
					final Player player = (Player) sender;
					openbox2(player);
				}
				// From the console only the main config is reloaded; a player reload also reloads
				// messages.
				if (args[0].equalsIgnoreCase("reload")) {
					if ((sender instanceof Player)) {
						final Player player = (Player) sender;
						if (player.isOp()) {
							reloadConfig();
							messages.reload();
							player.sendMessage(ChatColor.GREEN + "MysteryBox config files has been reloaded!");
						}
					}
					if ((sender instanceof ConsoleCommandSender)) {
						reloadConfig();
					}

				}
				// Registers the block the op looks at, up to 20 blocks away. No hologram is made
				// here; onEnable builds them from boxes-list.
				if (args[0].equalsIgnoreCase("create") && (sender instanceof Player)) {
					final Player player = (Player) sender;
					if (player.isOp()) {
						final Block block = player.getTargetBlock(null, 20);
						final List<String> h = data.getConfig().getStringList("boxes-list");
						if (!h.contains(loc2str(block.getLocation()))) {
							h.add(loc2str(block.getLocation()));
							player.sendMessage(messages.getConfig().getString("box-create-message").replaceAll("&", "§"));
						}
						// The list is written back and saved even when nothing changed.
						data.getConfig().set("boxes-list", h);
						data.save();
					}
				}
				if (args[0].equalsIgnoreCase("remove") && (sender instanceof Player)) {
					final Player player = (Player) sender;
					if (player.isOp()) {
						final Block block = player.getTargetBlock(null, 20);
						final List<String> h = data.getConfig().getStringList("boxes-list");
						if (h.contains(loc2str(block.getLocation()))) {
							h.remove(loc2str(block.getLocation()));
							player.sendMessage(messages.getConfig().getString("box-remove-message").replaceAll("&", "§"));
						}
						data.getConfig().set("boxes-list", h);
						data.save();
					}
				}
			}
			if (args.length == 3) {
				if (args[0].equalsIgnoreCase("sethead") && (sender instanceof Player)) {
					final Player player = (Player) sender;
					if (player.isOp()) {
						getConfig().set("Box." + args[1] + ".falling-chest-head", args[2]);
						player.sendMessage(ChatColor.GREEN + "Box head has been set to " + args[2]);
						saveConfig();
						return true;
					}
				}
				// Only the types block and head are stored; any other value is ignored without a
				// message.
				if (args[0].equalsIgnoreCase("settype") && (sender instanceof Player)) {
					final Player player = (Player) sender;
					if (player.isOp()) {
						if (args[2].equalsIgnoreCase("block")) {
							getConfig().set("Box." + args[1] + ".falling-chest-type", "block");
							player.sendMessage(ChatColor.GREEN + "Box type has been set to block");
							saveConfig();
						}
						if (args[2].equalsIgnoreCase("head")) {
							getConfig().set("Box." + args[1] + ".falling-chest-type", "head");
							player.sendMessage(ChatColor.GREEN + "Box type has been set to head");
							saveConfig();
						}
					}
				}
				// For an op the target must be online to be named in the message, and the message
				// is sent even if they own no such box. The console path skips that check, and
				// removebox then looks up offline names by UUID.
				if (args[0].equalsIgnoreCase("remove")) {
					if ((sender instanceof Player)) {
						final Player player = (Player) sender;
						if (player.isOp()) {
							if (Bukkit.getPlayer(args[1]) == null) {
								return true;
							}
							player.sendMessage(messages.getConfig().getString("remove-box-message").replaceAll("&", "§")
									.replaceAll("%player%", Bukkit.getPlayer(args[1]).getName()));
							try {
								removebox(args[1], args[2]);
							} catch (final Exception e) {
								e.printStackTrace();
							}
						}
					}
					if (sender instanceof ConsoleCommandSender) {
						try {
							removebox(args[1], args[2]);
						} catch (final Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			// A player sender needs the target online; the console does not. addbox silently drops
			// unknown box names and amounts outside 1..53.
			if (args.length == 4) {
				if (args[0].equalsIgnoreCase("add") && (sender instanceof Player)) {
					final Player player = (Player) sender;
					if (player.isOp()) {
						if (Bukkit.getPlayer(args[1]) == null) {
							return true;
						}
						player.sendMessage(messages.getConfig().getString("add-box-message").replaceAll("&", "§")
								.replaceAll("%player%", Bukkit.getPlayer(args[1]).getName()));
						try {
							addbox(args[1], args[2], Integer.parseInt(args[3]));
						} catch (final Exception e) {
							e.printStackTrace();
						}
						return true;
					}
				}
				if (args[0].equalsIgnoreCase("add") && (sender instanceof ConsoleCommandSender)) {
					try {
						addbox(args[1], args[2], Integer.parseInt(args[3]));
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Returning true on every path means Bukkit never prints the command's usage text.
		return true;
	}

	@Override
	public void onEnable() {
		// Order matters: config first, then messages with defaults (copyDefaults and save write
		// missing keys), then data, since the hologram setup reads all three.
		createConfig();
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		messages = new messages(new File(getDataFolder() + "/messages/" + "data.yml"));
		messages.getConfig().options().copyDefaults(true);
		messages.getConfig().addDefault("open-broadcast", true);
		messages.getConfig().addDefault("receive-broadcast", true);
		messages.getConfig().addDefault("open-error", "&c&l(!) &7Please wait until opening another box!");
		messages.getConfig().addDefault("add-box-to-online-players", "&a&l(!) &fAdded box to all online players!");
		messages.getConfig().addDefault("box-visible-name", "&e&l%player%'s &b&lBox");
		messages.getConfig().addDefault("in-use", "&c&l(!) &7This box is already in use!");
		messages.getConfig().addDefault("open-box-error", "&c&l(!) &7You are already opening a box!");
		messages.getConfig().addDefault("receive-box", "&a&l(!) &fYou have received %box% box!");
		messages.getConfig().addDefault("box-create-message", "&a&l(!) &fBox has been created!");
		messages.getConfig().addDefault("box-remove-message", "&a&l(!) &fBox has been removed!");
		messages.getConfig().addDefault("mystery-box-gui-name", "Mystery Vault");
		messages.getConfig().addDefault("no-box-gui-title", "Error");
		messages.getConfig().addDefault("no-box", "&cNo boxes are available!");
		messages.getConfig().addDefault("permission-message",
				"&c&l(!) &7You dont have enough permissions for this mysterybox!");
		messages.getConfig().addDefault("are-you-sure", "Are you sure?");
		messages.getConfig().addDefault("yes-gui", "&a&lYES!");
		messages.getConfig().addDefault("no-gui", "&c&lNO!");
		messages.getConfig().addDefault("holo-line-1", "&b&lMystery Vault");
		messages.getConfig().addDefault("holo-line-2", "&e&lClick to open");
		messages.getConfig().addDefault("open-broadcast-message", "&a&l(!) &f%player% is opening %box% mysterybox!");
		messages.getConfig().addDefault("add-box-message", "&a&l(!) &fAdded box for %player%!");
		messages.getConfig().addDefault("remove-box-message", "&a&l(!) &fRemoved box from %player%!");
		messages.save();

		data = new data(new File(getDataFolder() + "/data/" + "data.yml"));
		data.getConfig().options().copyDefaults(true);
		data.save();

		// Holograms and the repeating task both exist only when holograms is true, so the purge of
		// deleted box names also depends on it.
		if (getConfig().getBoolean("holograms")) {
			final String line1 = messages.getConfig().getString("holo-line-1").replaceAll("&", "§");
			final String line2 = messages.getConfig().getString("holo-line-2").replaceAll("&", "§");
			final List<String> h = data.getConfig().getStringList("boxes-list");
			for (final String s : h) {
				// Holograms sit over the block centre (+0.5 on x and z) at the configured heights.
				// Each box gets two, both kept in holograms for updates and deletion.
				final Hologram hologram = HolographicDisplaysAPI.createHologram(this,
						str2loc(s).add(0.5, getConfig().getDouble("hologram-1-height"), 0.5), line1);
				holograms.add(hologram);
				final Hologram hologram1 = HolographicDisplaysAPI.createHologram(this,
						str2loc(s).add(0.5, getConfig().getDouble("hologram-2-height"), 0.5), line2);
				holograms.add(hologram1);
			}
			// Starts after 20 ticks and repeats every 20 ticks, one second at normal tick rate,
			// removing from each online player's list any box name no longer under Box and saving
			// after each removal.
			new BukkitRunnable() {
				@Override
				public void run() {
					{
						for (final Player p : Bukkit.getOnlinePlayers()) {
							final List<String> h = data.getConfig().getStringList(String.valueOf(p.getUniqueId()));
							// iterate over a copy so entries can be removed from h
							for (String st : new ArrayList<String>(h)) {
								if (!getConfig().contains("Box." + st)) {
									h.remove(st);
									data.getConfig().set(String.valueOf(p.getUniqueId()), h);
									data.save();
								}
							}
						}
					}
					for (final Hologram h : holograms) {
						h.update();
					}
				}

			}.runTaskTimer(this, 20, 20);
		}
	}

	/**
	 * Deletes holograms, removes listed armor stands, gives one box back to each player
	 * mid-opening, then closes plugin windows by exact title, ignoring case.
	 */
	@Override
	public void onDisable() {

		for (final Hologram h : holograms) {
			h.delete();
		}
		for (ArmorStand s : armor) {
			s.remove();
		}
		for (final Player p : Bukkit.getOnlinePlayers()) {
			if (chests.containsKey(p) && opening.contains(p)) {
				addbox(p.getName(), chests.get(p), 1);
			}
			if (p.getOpenInventory().getTitle()
					.equalsIgnoreCase(messages.getConfig().getString("no-box-gui-title").replaceAll("&", "§"))
					|| p.getOpenInventory().getTitle().equalsIgnoreCase(
							messages.getConfig().getString("mystery-box-gui-name").replaceAll("&", "§"))
					|| p.getOpenInventory().getTitle().equalsIgnoreCase(
							messages.getConfig().getString("are-you-sure").replaceAll("&", "§"))) {
				p.closeInventory();
			}
		}

	}

	@EventHandler
	public void quit(PlayerQuitEvent e) {
		// Refunds one box of the selected type to a player mid-opening (its box was already taken),
		// then clears all per-player state.
		if (chests.containsKey(e.getPlayer()) && opening.contains(e.getPlayer())) {
			addbox(e.getPlayer().getName(), chests.get(e.getPlayer()), 1);
			chests.remove(e.getPlayer());
		}
		if (opened.containsKey(e.getPlayer())) {
			opened.remove(e.getPlayer());
		}
		if (noclickopen.containsKey(e.getPlayer())) {
			noclickopen.remove(e.getPlayer());
		}
		if (block.containsKey(e.getPlayer())) {
			block.remove(e.getPlayer());
		}
		if (chests.containsKey(e.getPlayer())) {
			chests.remove(e.getPlayer());
		}
		if (opening.contains(e.getPlayer())) {
			opening.remove(e.getPlayer());
		}
		if (saved.containsKey(e.getPlayer())) {
			saved.remove(e.getPlayer());
		}
		if (clicked.containsKey(e.getPlayer())) {
			clicked.remove(e.getPlayer());
		}
	}

	/**
	 * Blocks damage only to armor stands listed in armor; other armor stands are untouched.
	 */
	@EventHandler
	public void ArmorStandDamageEvent(EntityDamageEvent e) {
		if (e.getEntity().getType().equals(EntityType.ARMOR_STAND)) {
			if (armor.contains(e.getEntity())) {
				e.setCancelled(true);
			}
		}
	}

	/**
	 * Right-click interaction with a listed armor stand is cancelled.
	 */
	@EventHandler
	public void OnInteractArmorstand(PlayerInteractAtEntityEvent e) {
		if (e.getRightClicked().getType().equals(EntityType.ARMOR_STAND)) {
			if (armor.contains(e.getRightClicked())) {
				e.setCancelled(true);
			}
		}
	}

	/**
	 * Handles picks in the vault window. The item's name without colour must match a Box key, and
	 * the player needs the permission "mysterybox." plus that name; in-use and already-opening
	 * checks come next, then the 45-slot confirmation opens.
	 */
	@EventHandler
	public void InventoryClickEvent(InventoryClickEvent e) {
		if (!(e.getWhoClicked() instanceof Player)) {
			return;
		}
		final Player p = (Player) e.getWhoClicked();
		final ItemStack item = e.getCurrentItem();
		final Inventory inv = e.getInventory();
		if (inv.getName().contains(messages.getConfig().getString("mystery-box-gui-name").replaceAll("&", "§"))) {
			p.updateInventory();
			if (e.getCurrentItem() != null && e.getCurrentItem().getType() != Material.AIR) {
				e.setCancelled(true);
			}
			if (e.getCurrentItem() != null && e.getCurrentItem().getType() != Material.AIR
					&& getConfig()
							.contains("Box." + ChatColor.stripColor(item.getItemMeta().getDisplayName()))) {
				if (!p.hasPermission(
						"mysterybox." + ChatColor.stripColor(item.getItemMeta().getDisplayName()))) {
					e.setCancelled(true);
					p.closeInventory();
					p.sendMessage(messages.getConfig().getString("permission-message").replaceAll("&", "§"));
					return;
				}
				// Same in-use rule as the YES button, checked earlier so the confirmation window
				// never opens for a busy block.
				if (!noclickopen.containsKey(p) && inUse.containsKey(clicked.get(p)) && inUse.get(clicked.get(p))) {
					p.sendMessage(messages.getConfig().getString("in-use").replaceAll("&", "§"));
					p.closeInventory();
					return;
				}
				if (opening.contains(p)) {
					e.setCancelled(true);
					p.sendMessage(messages.getConfig().getString("open-box-error").replaceAll("&", "§"));
					p.closeInventory();
					return;
				}
				saved.put(p, item);
				chests.put(p, ChatColor.stripColor(item.getItemMeta().getDisplayName()));
				final Inventory kitMenu = Bukkit.createInventory(null, 45,
						messages.getConfig().getString("are-you-sure").replaceAll("&", "§"));
				// In five rows of nine, slot 13 is row 2 column 5, and the YES and NO buttons at
				// 29 and 33 sit in row 4, columns 3 and 7.
				kitMenu.setItem(13, saved.get(p));
				ItemStack s = new ItemStack(Material.STAINED_CLAY, 1, (short) 5);
				ItemMeta sm = s.getItemMeta();
				sm.setDisplayName(messages.getConfig().getString("yes-gui").replaceAll("&", "§"));
				s.setItemMeta(sm);
				kitMenu.setItem(29, s);
				ItemStack s1 = new ItemStack(Material.STAINED_CLAY, 1, (short) 14);
				ItemMeta sm1 = s1.getItemMeta();
				sm1.setDisplayName(messages.getConfig().getString("no-gui").replaceAll("&", "§"));
				s1.setItemMeta(sm1);
				kitMenu.setItem(33, s1);
				p.openInventory(kitMenu);
				e.setCancelled(true);
			}
		}
	}

	/**
	 * Same steps as the create command, for a given block and player.
	 */
	public void createbox(Player player, Block block) {
		final List<String> h = data.getConfig().getStringList("boxes-list");
		if (!h.contains(loc2str(block.getLocation()))) {
			h.add(loc2str(block.getLocation()));
			player.sendMessage(messages.getConfig().getString("box-create-message").replaceAll("&", "§"));
		}
		data.getConfig().set("boxes-list", h);
		data.save();
	}

	/**
	 * Same steps as the remove command, for a given block and player.
	 */
	public void removebox(Player player, Block block) {
		final List<String> h = data.getConfig().getStringList("boxes-list");
		if (h.contains(loc2str(block.getLocation()))) {
			h.remove(loc2str(block.getLocation()));
			player.sendMessage(messages.getConfig().getString("box-remove-message").replaceAll("&", "§"));
		}
		data.getConfig().set("boxes-list", h);
		data.save();
	}

	/**
	 * Only an op breaking a registered block unregisters it; breaks by others are not stopped
	 * here, and the block's holograms stay until restart.
	 */
	@EventHandler
	public void BreakBlockEvent(BlockBreakEvent e) {
		if (e.getPlayer().isOp()) {
			final Block block = e.getBlock();
			final List<String> h = data.getConfig().getStringList("boxes-list");
			if (h.contains(loc2str(e.getBlock().getLocation()))) {
				h.remove(loc2str(block.getLocation()));
				e.getPlayer().sendMessage(messages.getConfig().getString("box-remove-message").replaceAll("&", "§"));
			}
			data.getConfig().set("boxes-list", h);
			data.save();
		}
	}

	/**
	 * Returns without effect unless the box exists under Box and amount is between 1 and 53;
	 * otherwise it hands the name, amount, box and plugin to Give. An amount of 54 is ignored.
	 */
	public void addbox(final String p, final String box, final Integer amount) {
		if (!getConfig().contains("Box." + box)) {
			return;
		}
		if (amount <= 0) {
			return;
		}
		if (amount > 53) {
			return;
		}
		new Give(p, amount, box, this);
	}

	/**
	 * Online players are found by name; otherwise the UUID comes from UUIDFetcher and failures are
	 * printed. Only the first matching entry is removed, and nothing is saved if the player owns
	 * no such box.
	 */
	public void removebox(final String p, final String box) {
		if (Bukkit.getPlayer(p) != null && Bukkit.getPlayer(p).isOnline()) {
			final List<String> h = data.getConfig().getStringList(String.valueOf(Bukkit.getPlayer(p).getUniqueId()));
			if (!h.contains(box)) {
				return;
			}
			h.remove(box);
			data.getConfig().set(String.valueOf(Bukkit.getPlayer(p).getUniqueId()), h);
			data.save();
		} else {
			try {
				final List<String> h = data.getConfig().getStringList(String.valueOf(UUIDFetcher.getUUIDOf(p)));
				if (!h.contains(box)) {
					return;
				}
				h.remove(box);
				data.getConfig().set(String.valueOf(UUIDFetcher.getUUIDOf(p)), h);
				data.save();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}
}
