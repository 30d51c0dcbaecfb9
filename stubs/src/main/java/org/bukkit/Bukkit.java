// Stand-in for Bukkit's static entry point: hands on to the running stand-in server.
package org.bukkit;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;

/**
 * Unlike Bukkit, the logger prints colour-stripped text to standard output, and a second setServer
 * replaces the server instead of being refused.
 */
public final class Bukkit {
	private static final Logger logger = Logger.getLogger("Minecraft");
	private static Server server;

	static {
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				System.out.println("[" + record.getLevel() + "] " + ChatColor.stripColor(record.getMessage()));
				if (record.getThrown() != null) {
					record.getThrown().printStackTrace();
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
	}

	public static Server getServer() {
		return server;
	}

	static void setServer(Server running) {
		server = running;
	}

	public static Logger getLogger() {
		return logger;
	}

	public static OfflinePlayer getOfflinePlayer(String name) {
		return server.getOfflinePlayer(name);
	}

	public static CommandSender getConsoleSender() {
		return server.getConsoleSender();
	}
}
