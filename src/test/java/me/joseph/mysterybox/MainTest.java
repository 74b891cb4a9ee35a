/*
 * Drives the plug-in end to end through Server. Each test types console lines with run (joins,
 * clicks, menu slots, ticks and commands), then checks the saved YAML files or the printed output
 * lines. start writes a data.yml listing one box block before enabling, so holograms and clicks
 * have a block to act on. Box lists are read back from disk by UUID, so a check passes only once
 * the plug-in has saved.
 */
package me.joseph.mysterybox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test runs the plug-in in the stand-in server, with a box block at 10 64 10. */
class MainTest {
	/**
	 * JUnit gives every test a new empty folder, so config, messages and data files are written
	 * afresh by each enable.
	 */
	@TempDir
	File folder;
	Server server;
	Main plugin;

	@BeforeEach
	void start() throws Exception {
		// Written before start so that enable reads one box block; the path must match file(),
		// under plugins/MysteryBox.
		File data = file("data/data.yml");
		data.getParentFile().mkdirs();
		Files.write(data.toPath(), "boxes-list: [world:10:64:10]".getBytes(StandardCharsets.UTF_8));
		server = new Server(folder);
		server.start();
		plugin = (Main) server.plugin;
		// Players must join before op: Steve becomes op and Alex stays a plain player, which the
		// permission checks rely on.
		run("join Steve", "op Steve", "join Alex");
	}

	File file(String path) {
		return new File(folder, "plugins/MysteryBox/" + path);
	}

	YamlConfiguration saved(String path) {
		return YamlConfiguration.loadConfiguration(file(path));
	}

	List<String> boxes(String name) {
		// Read from the file, not plugin.data, so a list counts only once saved; a missing key
		// gives an empty list.
		return saved("data/data.yml").getStringList(Bukkit.getOfflinePlayer(name).getUniqueId().toString());
	}

	void run(String... lines) {
		for (String line : lines) {
			server.run(line);
		}
	}

	boolean said(String line) {
		// Matches whole lines of everything Server printed, with colour codes already stripped.
		return server.output.contains(line);
	}

	@Test
	void enableWritesFilesAndHologramsOverEachBoxBlock() {
		// Both files exist right after enable, filled with their defaults.
		assertEquals(54, saved("config.yml").getInt("gui-size"));
		assertEquals("&c&l(!) &7This box is already in use!", saved("messages/data.yml").getString("in-use"));
		assertTrue(said("hologram created at world 10.5 65.8 10.5: Mystery Vault"));
		assertTrue(said("hologram created at world 10.5 65.5 10.5: Click to open"));
	}

	@Test
	void timerPrunesUnknownBoxesEveryTwentyTicks() {
		// Set in memory only: through 19 ticks the file has no list yet, and the 20th tick's run
		// drops the unknown Ghost and saves.
		plugin.data.getConfig().set(Bukkit.getPlayer("Steve").getUniqueId().toString(), Arrays.asList("Basic", "Ghost"));
		run("tick 19");
		assertEquals(Collections.emptyList(), boxes("Steve"));
		run("tick");
		assertEquals(Arrays.asList("Basic"), boxes("Steve"));
	}

	@Test
	void helpShowsCommandsToOpsAndCreditToOthers() {
		run("as Steve mysterybox", "as Alex mysterybox");
		assertTrue(said("to Steve: /mysterybox reload To reload config"));
		assertEquals(1, server.output.stream().filter(line -> line.startsWith("to Alex:")).count());
	}

	@Test
	void giveAddsOneBoxATickWhenAmountIsNotOne() {
		// An amount other than 1 is paid one box a tick from the next tick on: after 2 ticks Steve
		// has 2 of 3, and the third comes on tick 3.
		run("mysterybox add Steve Basic 3");
		assertTrue(said("broadcast: Steve received a Basic box!"));
		assertTrue(said("to Steve: (!) You have received Basic box!"));
		run("tick 2");
		assertEquals(Arrays.asList("Basic", "Basic"), boxes("Steve"));
		// An amount of 1 is saved at once, with no tick, and a player sender gets the Added box
		// reply.
		run("tick", "as Steve mysterybox add Alex Legendary 1");
		assertEquals(3, boxes("Steve").size());
		assertEquals(Arrays.asList("Legendary"), boxes("Alex"));
		assertTrue(said("to Steve: (!) Added box for Alex!"));
		// Boxes queued before Alex quits are still added to Alex's list.
		run("mysterybox add Alex Basic 2", "quit Alex", "tick 2");
		assertEquals(Arrays.asList("Legendary", "Basic", "Basic"), boxes("Alex"));
	}

	@Test
	void giveIgnoresUnknownBoxesAndAmountsOutsideOneTo53() {
		// Ghost is no configured box, 0 and 54 lie outside 1 to 53, and x is no number; 60 ticks
		// give any queued box time to land, yet none does.
		run("mysterybox add Steve Ghost 1", "mysterybox add Steve Basic 0", "mysterybox add Steve Basic 54",
				"mysterybox add Steve Basic x", "tick 60");
		assertEquals(Collections.emptyList(), boxes("Steve"));
	}

	@Test
	void giveToOfflinePlayerKeysTheirOfflineUuid() {
		run("mysterybox add Notch Basic 2", "tick 2");
		assertEquals(Arrays.asList("Basic", "Basic"), boxes("Notch"));
	}

	@Test
	void addallGivesEveryOnlinePlayer() {
		run("as Steve mysterybox addall Legendary 1");
		assertEquals(Arrays.asList("Legendary"), boxes("Steve"));
		assertEquals(Arrays.asList("Legendary"), boxes("Alex"));
	}

	@Test
	void removeTakesExactlyOneBoxOnlineOrOffline() {
		// Alex and Notch each start with 2. One remove by Steve and one by the console each take a
		// single box, and the form with a trailing 1 takes none, since both end with 1.
		run("mysterybox add Alex Basic 2", "mysterybox add Notch Basic 2", "tick 2", "as Steve mysterybox remove Alex Basic",
				"mysterybox remove Notch Basic", "mysterybox remove Alex Basic 1");
		assertEquals(Arrays.asList("Basic"), boxes("Alex"));
		assertEquals(Arrays.asList("Basic"), boxes("Notch"));
		assertTrue(said("to Steve: (!) Removed box from Alex!"));
	}

	@Test
	void boxBlocksAreCreatedAndRemovedByOpsOnly() {
		// create acts on the block the sender is looking at; only op Steve's 20 64 20 is added.
		run("look Steve 20 64 20", "as Steve mysterybox create", "look Alex 30 64 30", "as Alex mysterybox create");
		assertEquals(Arrays.asList("world:10:64:10", "world:20:64:20"), saved("data/data.yml").getStringList("boxes-list"));
		// Steve removes his targeted 20 64 20; Alex breaking the box block changes nothing, while
		// Steve breaking it removes it.
		run("as Steve mysterybox remove", "break Alex 10 64 10");
		assertEquals(Arrays.asList("world:10:64:10"), saved("data/data.yml").getStringList("boxes-list"));
		run("break Steve 10 64 10");
		assertEquals(Collections.emptyList(), saved("data/data.yml").getStringList("boxes-list"));
		Block block = new Block(server.getWorld("world"), 1, 2, 3);
		// Calling createbox and removebox directly skips the op check, so non-op Alex succeeds.
		plugin.createbox(Bukkit.getPlayer("Alex"), block);
		assertEquals(Arrays.asList("world:1:2:3"), saved("data/data.yml").getStringList("boxes-list"));
		plugin.removebox(Bukkit.getPlayer("Alex"), block);
		assertEquals(Collections.emptyList(), saved("data/data.yml").getStringList("boxes-list"));
		assertTrue(said("to Alex: (!) Box has been removed!"));
	}

	@Test
	void setheadAndSettypeSaveTheConfig() {
		// Alex is not op, so Legendary keeps the head type found in the written config.
		run("as Steve mysterybox sethead Basic MHF_Present", "as Steve mysterybox settype Basic head",
				"as Alex mysterybox settype Legendary block");
		assertEquals("MHF_Present", saved("config.yml").getString("Box.Basic.falling-chest-head"));
		assertEquals("head", saved("config.yml").getString("Box.Basic.falling-chest-type"));
		assertEquals("head", saved("config.yml").getString("Box.Legendary.falling-chest-type"));
	}

	/**
	 * Plain text replace: if the old line is absent, the file is rewritten unchanged and the test
	 * checks stale values.
	 */
	void edit(String path, String line, String replacement) throws Exception {
		String text = new String(Files.readAllBytes(file(path).toPath()), StandardCharsets.UTF_8);
		Files.write(file(path).toPath(), text.replace(line, replacement).getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void reloadRereadsConfigAndMessages() throws Exception {
		edit("config.yml", "mysterybox-open-command: true", "mysterybox-open-command: false");
		edit("messages/data.yml", "no-box-gui-title: Error", "no-box-gui-title: Empty");
		// After the console reload the open command is off, so Steve's open stores nothing in
		// noclickopen.
		run("mysterybox reload", "as Steve mysterybox open");
		assertFalse(plugin.noclickopen.containsKey(Bukkit.getPlayer("Steve")));
		run("as Steve mysterybox reload", "click Steve 10 64 10");
		assertTrue(server.output.stream().anyMatch(line -> line.startsWith("menu for Steve: Empty | 0: No boxes")));
	}

	@Test
	void openingAtABoxBlockPaysThePrizeAndFreesTheBlock() {
		// A chance of -1 makes prize 1 fail every draw, so the draw lands on iron_ingot 8 and
		// diamond 1 must never be given.
		plugin.getConfig().set("Chance.Basic.1", -1);
		run("mysterybox add Steve Basic 2", "tick 2", "join Jeb", "perm Jeb mysterybox.Basic", "mysterybox add Jeb Basic 1");
		run("click Steve 10 64 10");
		assertTrue(said("menu for Steve: Mystery Vault | 0: Basic [A plain box, ✰] | 1: Basic [A plain box, ✰]"));
		run("slot Steve 0");
		// Slot 0 opens the confirmation, with the box in 13, YES in 29 and NO in 33.
		assertTrue(said("menu for Steve: Are you sure? | 13: Basic [A plain box, ✰] | 29: YES! | 33: NO!"));
		run("slot Steve 29");
		// YES takes the box at once, before any prize is paid.
		assertEquals(Arrays.asList("Basic"), boxes("Steve"));
		assertTrue(said("broadcast: (!) Steve is opening Basic mysterybox!"));
		assertTrue(said("stand 1 spawned at world 10.5 69.0 10.5"));
		// Damaging or touching stand 1 is cancelled, and Jeb's pick at the busy block is refused.
		run("damage 1", "touch Steve 1", "click Jeb 10 64 10", "slot Jeb 0");
		assertEquals(2, server.output.stream().filter(line -> line.matches("cancelled: (EntityDamage|PlayerInteractAtEntity)Event")).count());
		assertTrue(said("to Jeb: (!) This box is already in use!"));
		run("tick 40");
		assertFalse(said("command: give Steve iron_ingot 8"));
		run("tick");
		assertTrue(said("stand 1 removed at world 10.5 64.0 10.5"));
		assertTrue(said("command: give Steve iron_ingot 8"));
		assertTrue(said("to Steve: You won 8 iron ingots!"));
		assertFalse(said("command: give Steve diamond 1"));
		// The block is free again, so Jeb can open and is paid 41 ticks later.
		run("click Jeb 10 64 10", "slot Jeb 0", "slot Jeb 29", "tick 41");
		assertTrue(said("command: give Jeb iron_ingot 8"));
	}

	@Test
	void openingByCommandDropsTheChestOntoThePlayer() {
		run("mysterybox add Steve Legendary 1", "as Steve /mysterybox open", "slot Steve 0", "slot Steve 29",
				"click Steve 10 64 10");
		assertTrue(said("to Steve: (!) Please wait until opening another box!"));
		run("tick 41");
		// The anchor comes from noclickopen, not a block: Steve at spawn 0.5 64 0.5 gets a chest
		// falling from 1.0 69.0 1.0 to 1.0 64.0 1.0.
		assertTrue(said("stand 1 spawned at world 1.0 69.0 1.0"));
		assertTrue(said("stand 1 removed at world 1.0 64.0 1.0"));
		assertTrue(said("command: give Steve emerald 16") || said("command: xp add Steve 100 levels"));
		assertEquals(Collections.emptyList(), boxes("Steve"));
	}

	@Test
	void openingIsRefusedWithoutPermissionOrWhileOpening() {
		run("mysterybox add Alex Basic 1", "click Alex 10 64 10", "slot Alex 0");
		assertTrue(said("to Alex: (!) You dont have enough permissions for this mysterybox!"));
		// NO closes the confirmation without taking a box, so both remain and Steve is not left
		// opening.
		run("mysterybox add Steve Basic 2", "tick 2", "as Steve mysterybox open", "slot Steve 0", "slot Steve 33");
		assertTrue(said("menu closed for Steve: Are you sure?"));
		assertEquals(2, boxes("Steve").size());
		run("click Steve 10 64 10");
		assertFalse(said("to Steve: (!) Please wait until opening another box!"));
		run("as Steve mysterybox open", "slot Steve 0", "slot Steve 29", "as Steve mysterybox open", "slot Steve 0");
		assertTrue(said("to Steve: (!) You are already opening a box!"));
	}

	@Test
	void emptyVaultShowsErrorMenuClosedByAnyClick() {
		run("click Alex 10 64 10", "slot Alex 4");
		assertTrue(said("menu closed for Alex: Error"));
	}

	@Test
	void rewardRedrawsMissingPrizesAndFailedChances() {
		Player steve = Bukkit.getPlayer("Steve");
		// Prize 3 is missing and prize 2's chance of -1 always fails, so each of the 20 draws must
		// end on prize 1, giving 20 identical commands.
		plugin.getConfig().set("Box.Basic.PrizesSize", 3);
		plugin.getConfig().set("Chance.Basic.2", -1);
		for (int i = 0; i < 20; i++) {
			plugin.chests.put(steve, "Basic");
			plugin.reward(steve);
		}
		assertEquals(20, server.output.stream().filter(line -> line.startsWith("command: ")).count());
		assertEquals(20, server.output.stream().filter("command: give Steve diamond 1"::equals).count());
	}

	@Test
	void quitMidOpeningRefundsTheBoxAndPaysNothing() {
		Player steve = Bukkit.getPlayer("Steve");
		run("perm Alex mysterybox.Basic", "mysterybox add Alex Basic 1", "click Alex 10 64 10", "slot Alex 0", "slot Alex 33",
				"quit Alex");
		assertEquals(Arrays.asList("Basic"), boxes("Alex"));
		// YES takes Steve's box and quitting gives it back.
		run("mysterybox add Steve Basic 1", "click Steve 10 64 10", "slot Steve 0", "slot Steve 29", "quit Steve");
		assertEquals(Arrays.asList("Basic"), boxes("Steve"));
		assertFalse(plugin.chests.containsKey(steve) || plugin.opening.contains(steve) || plugin.clicked.containsKey(steve));
		// With Steve no longer opening, the next run removes the stand, still at 69.0, without
		// moving it.
		run("tick");
		assertTrue(said("stand 1 removed at world 10.5 69.0 10.5"));
		run("tick 40");
		assertFalse(server.output.stream().anyMatch(line -> line.startsWith("command: ")));
	}

	@Test
	void disableDeletesHologramsAndStandsRefundsAndClosesMenus() {
		run("mysterybox add Steve Basic 1", "click Steve 10 64 10", "slot Steve 0", "slot Steve 29", "click Alex 10 64 10");
		// stop runs onDisable, which deletes holograms, removes the falling stand, refunds Steve's
		// box and closes Alex's Error menu.
		server.stop();
		assertTrue(said("hologram deleted at world 10.5 65.8 10.5: Mystery Vault"));
		assertTrue(said("stand 1 removed at world 10.5 69.0 10.5"));
		assertEquals(Arrays.asList("Basic"), boxes("Steve"));
		assertTrue(said("menu closed for Alex: Error"));
	}
}
