/*
 * Gives a named box to a player by appending the box name to a string list in the plugin's data
 * config, keyed by the player's UUID, and saving after each addition. The constructor stores its
 * arguments and calls give at once. Online players are found directly and told of the gift.
 * Offline names are resolved through UUIDFetcher. Amounts other than one are handed to a repeating
 * one-tick task that decrements the shared amount field.
 */
package me.joseph.mysterybox;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;

public class Give {
	private int amount;
	private Main plugin;
	private String box;
	private String player;
	/**
	 * Unboxing amount means a null Integer throws here before anything is given.
	 */
	public Give(String player, Integer amount, String name, Main plugin) {
		this.amount = amount;
		this.box = name;
		this.plugin = plugin;
		this.player = player;
		give(this.player);
	}
	
	public void give(final String playerName) {
		if(Bukkit.getPlayer(playerName) != null && Bukkit.getPlayer(playerName).isOnline()) {
			// The on/off switch comes from the messages config, but the broadcast text comes from
			// this box's section of the main config.
			if(plugin.messages.getConfig().getBoolean("receive-broadcast")) {
				Bukkit.getServer().broadcastMessage(plugin.getConfig().getString("Box." + box + ".receive-broadcast-message").replaceAll("&", "§").replaceAll("%player%", Bukkit.getPlayer(playerName).getName()).replaceAll("%box%", box));
			}
			// The UUID is taken now, so the timer goes on if the player quits.
			final String uuid = Bukkit.getPlayer(playerName).getUniqueId().toString();
			final List<String> boxes = plugin.data.getConfig().getStringList(uuid);
			// Any amount other than one, including zero or negative, adds one box per tick and
			// saves after each. The timer stops when amount reaches zero or the list holds 53 or
			// more entries.
			if(amount != 1) {
				new BukkitRunnable() {
					@Override
					public void run() {
						if(boxes.size() < 54) {
							boxes.add(box);
							plugin.data.getConfig().set(uuid, boxes);
							plugin.data.save();
							amount -= 1;
							if(amount <= 0) {
								cancel();
							}
							// Example: amount 3 with 51 entries adds one to reach 52 (amount 2),
							// then one to reach 53 (amount 1), and stops on this check, so only
							// two boxes are added.
							if(boxes.size() >= 53) {
								cancel();
							}
						} else {
							cancel();
						}
					}
				}.runTaskTimer(plugin, 1, 1);
			}
			// The task first runs a tick later, so amount is still unchanged here and this branch
			// runs only for a single box.
			if(amount == 1) {
				if(boxes.size() < 54) {
					boxes.add(box);
					plugin.data.getConfig().set(Bukkit.getPlayer(playerName).getUniqueId().toString(), boxes);
					plugin.data.save();
				}
			}
			// Sent at once, even while the task is still adding boxes or when the list was full.
			Bukkit.getPlayer(playerName).sendMessage(plugin.messages.getConfig().getString("receive-box").replaceAll("%box%", box).replaceAll("&", "§"));
		}else if(Bukkit.getPlayer(playerName) == null || !Bukkit.getPlayer(playerName).isOnline()) {
			try {
				// A failed lookup lands in the catch below, and nothing is given.
				final List<String> boxes = plugin.data.getConfig().getStringList(String.valueOf(UUIDFetcher.getUUIDOf(playerName)));
				if(amount != 1) {
					new BukkitRunnable() {
						@Override
						public void run() {
							if(boxes.size() < 54) {
								boxes.add(box);
								try {
									plugin.data.getConfig().set(String.valueOf(UUIDFetcher.getUUIDOf(playerName)), boxes);
								} catch (Exception e) {
									e.printStackTrace();
								}
								plugin.data.save();
								amount -= 1;
								if(amount <= 0) {
									cancel();
								}
								if(boxes.size() >= 53) {
									cancel();
								}
							} else {
								cancel();
							}
						}
					}.runTaskTimer(plugin, 1, 1);
				}
				if(amount == 1) {
					if(boxes.size() < 54) {
						boxes.add(box);
						plugin.data.getConfig().set(String.valueOf(UUIDFetcher.getUUIDOf(playerName)), boxes);
						plugin.data.save();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
