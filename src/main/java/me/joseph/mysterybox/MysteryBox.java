/*
 * Animates a prize drop. An invisible, named armor stand wears the item plugin.saved holds for the
 * player and starts five blocks above the anchor. A one-tick timer moves it down, then removes it,
 * marks both box locations free in plugin.inUse and calls plugin.reward. Every run re-checks
 * plugin.opening, so a player no longer in it ends the fall at once with no reward.
 */
package me.joseph.mysterybox;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * The falling chest of a box opened at a box block: an armor stand wearing the picked item drops
 * onto the block, then the prize is paid and the block is free again. A player who quit meanwhile
 * was refunded by Main, so gets no prize.
 */
public class MysteryBox {
	public MysteryBox(Main plugin, Player p, String box) {
		this(plugin, p, plugin.opened.get(p), plugin.clicked.get(p));
	}

	MysteryBox(final Main plugin, final Player p, final Location anchor, final Location clicked) {
		final ArmorStand stand = (ArmorStand) anchor.getWorld().spawnEntity(anchor.clone().add(0, 5, 0),
				EntityType.ARMOR_STAND);
		stand.setVisible(false);
		stand.setGravity(false);
		stand.setHelmet(plugin.saved.get(p));
		stand.setCustomName(plugin.messages.getConfig().getString("box-visible-name").replaceAll("&", "§")
				.replaceAll("%player%", p.getName()));
		stand.setCustomNameVisible(true);
		plugin.armor.add(stand);
		// Falls 1/8 block a tick: 40 ticks, two seconds.
		new BukkitRunnable() {
			int ticks = 40;

			@Override
			public void run() {
				// ticks counts down from 40, so runs 1 to 40 move the stand 5 blocks in all and
				// run 41 sees 0 and finishes; with the 1-tick delay that is tick 41 after
				// scheduling.
				if (ticks-- > 0 && plugin.opening.contains(p)) {
					stand.teleport(stand.getLocation().add(0, -0.125, 0));
					return;
				}
				cancel();
				stand.remove();
				plugin.armor.remove(stand);
				// clicked is null only for openings by command, where no box block was marked in
				// use.
				if (clicked != null) {
					plugin.inUse.put(anchor, false);
					plugin.inUse.put(clicked, false);
				}
				if (plugin.opening.contains(p)) {
					plugin.reward(p);
				}
			}
		}.runTaskTimer(plugin, 1, 1);
	}
}
