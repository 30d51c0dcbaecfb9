// Stand-in for the MCStats Metrics client: its stats server can't be had, so it sends nothing.
package de.cysavik.playervip;

import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {
	public Metrics(JavaPlugin plugin) throws IOException {
	}

	public boolean start() {
		return true;
	}
}
