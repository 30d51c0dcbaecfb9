// Stand-in for Bukkit's Player: an online player; messages go to standard output, ops hold every permission.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender {
	public Player(String name) {
		super(name);
	}

	@Override
	public void sendMessage(String message) {
		System.out.println("[" + getName() + "] " + ChatColor.stripColor(message));
	}

	@Override
	public boolean hasPermission(String permission) {
		return Bukkit.getServer().isOp(getName());
	}
}
