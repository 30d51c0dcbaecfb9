// Example of a plug-in that uses PlayerVIP through VIPAPI: the console command "vipapi PLAYER" makes PLAYER VIP
// for an hour, adds ten minutes, lists the VIPs and removes the VIP again, logging what each call returns.
package example;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

import de.cysavik.playervip.VIPAPI;

public class ApiExample extends JavaPlugin {
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (args.length != 1) {
			return false;
		}
		Logger log = Bukkit.getLogger();
		String player = args[0];
		VIPAPI api = new VIPAPI(log, "ApiExample");
		api.setVIP(player, 3600, 1, false);
		log.info("isVIP: " + api.isVIP(player) + ", getExpire: " + api.getExpire(player) + ", timeLeft: " + api.timeLeft(player));
		api.addTime(player, 600);
		log.info("after addTime(600): getExpire: " + api.getExpire(player) + ", timeLeft: " + api.timeLeft(player));
		log.info("getAllData: " + api.getAllData());
		api.removeVIP(player);
		log.info("after removeVIP: isVIP: " + api.isVIP(player));
		return true;
	}
}
