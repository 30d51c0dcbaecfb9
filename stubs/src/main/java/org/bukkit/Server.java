// Stand-in for a Bukkit server (the host program is not rebuilt): runs in the current folder, loads each jar in
// plugins/ by its plugin.yml, registers the Vault Permission and Economy services, then enables the plug-ins.
// Console lines: join NAME, quit NAME, op NAME, as NAME LINE, stop; any other line is a console command.
// A console line holds the server while it runs: it is the main thread.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.UpdateService;

public class Server {
	private final Map<String, Player> players = new ConcurrentHashMap<String, Player>();
	private final Set<String> ops = ConcurrentHashMap.newKeySet();
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Permission permission = new Permission();
	private final CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			Bukkit.getLogger().info(message);
		}

		@Override
		public boolean hasPermission(String name) {
			return true;
		}
	};

	public Server() {
		Bukkit.setServer(this);
		servicesManager.register(Permission.class, permission);
		servicesManager.register(Economy.class, new Economy());
	}

	public static void main(String[] args) throws Exception {
		int port = UpdateService.start(new File("updates.properties"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		Server server = new Server();
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		jars = jars == null ? new File[0] : jars;
		Arrays.sort(jars);
		// One class loader for all plug-ins, so that one plug-in can use another's classes
		URL[] urls = new URL[jars.length];
		for (int i = 0; i < jars.length; i++) {
			urls[i] = jars[i].toURI().toURL();
		}
		URLClassLoader loader = new URLClassLoader(urls, Server.class.getClassLoader());
		for (File jar : jars) {
			server.getPluginManager().loadPlugin(new URL("jar:" + jar.toURI() + "!/plugin.yml"), loader);
		}
		server.getPluginManager().enablePlugins();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			server.line(line);
		}
		server.stop();
		System.exit(0);
	}

	public synchronized void line(String line) {
		String[] words = line.trim().split(" ", 3);
		if (words[0].equals("join")) {
			Player player = new Player(words[1]);
			players.put(words[1], player);
			pluginManager.callEvent(new PlayerJoinEvent(player));
		} else if (words[0].equals("quit")) {
			players.remove(words[1]);
		} else if (words[0].equals("op")) {
			ops.add(words[1]);
		} else if (words[0].equals("as")) {
			dispatchCommand(players.get(words[1]), words[2]);
		} else {
			dispatchCommand(console, line);
		}
	}

	public synchronized void stop() {
		pluginManager.disablePlugins();
	}

	public boolean isOp(String name) {
		return ops.contains(name);
	}

	public Player getPlayer(String name) {
		return players.get(name);
	}

	public OfflinePlayer getOfflinePlayer(String name) {
		Player online = players.get(name);
		return online != null ? online : new OfflinePlayer(name);
	}

	/**
	 * This returns an array, where current Bukkit returns a Collection of players.
	 */
	public Player[] getOnlinePlayers() {
		return players.values().toArray(new Player[0]);
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	// GroupManager's manuaddsub / manudelsub change the stand-in permissions; other commands go to the plug-ins
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split(" +");
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		if (words[0].equals("manuaddsub") && args.length == 2) {
			return permission.playerAddGroup(null, args[0], args[1]);
		} else if (words[0].equals("manudelsub") && args.length == 2) {
			return permission.playerRemoveGroup(null, args[0], args[1]);
		} else if (pluginManager.dispatch(sender, words[0], args)) {
			return true;
		}
		sender.sendMessage("Unknown command: " + commandLine);
		return false;
	}
}
