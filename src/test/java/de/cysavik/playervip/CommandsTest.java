/*
 * Checks the general commands as the console and as an opped player: the banner and help texts,
 * the permission and database guards, and reloading the config and language files from disk.
 */
package de.cysavik.playervip;

import static de.cysavik.playervip.TestServer.*;

import org.junit.jupiter.api.Test;

class CommandsTest {
	@Test
	void bannerHelpInfoAndCommandList() throws Exception {
		TestServer s = start(V4 + "GlobalOptions: {WebURL: shop.example/vip}\nVIP: {Features: ['&aFly', Kit]}\n");
		String out = s.run("vip", "op Ann", "join Ann", "as Ann vip", "as Ann vip help", "as Ann vip info", "as Ann vip commands");
		// The feature '&aFly' must show as Fly, without its colour code.
		assertContains(out, "[INFO] ########## Version: 2.0.0", "[Ann] ########## Version: 2.0.0", "[Ann] VIP gives you more fun on this server",
				"[Ann] shop.example/vip", "[Ann] Fly\n", "[Ann] Kit\n", "[Ann] /vip list <Page> - List all VIPs");
	}

	@Test
	void permissionAndDatabaseAreRequired() throws Exception {
		// A null config keeps the defaults written on first start, where SQLite is off, so the
		// database commands must be refused.
		TestServer s = start(null);
		assertContains(s.run("join Bob", "as Bob vip commands", "as Bob vip setvip Bob VIP 1"), "[Bob] [PlayerVIP] You do not have Permission\n[Bob] [PlayerVIP] You do not have Permission");
		assertContains(s.run("op Bob", "as Bob vip generate VIP 1", "as Bob vip status", "vip setvip Bob VIP 1", "vip generate VIP 1"),
				"[Bob] [PlayerVIP] This Command required MySQL or SQLite", "[INFO] [PlayerVIP] MySQL or SQLite is required for this command!",
				"[INFO] [PlayerVIP] This Command required MySQL or SQLite");
	}

	@Test
	void reloadRereadsConfigAndLanguage() throws Exception {
		TestServer s = start(null);
		s.run("op Cy", "join Cy");
		// The files are edited after the start, so the new texts can only appear through vip
		// reload.
		edit("plugins/PlayerVIP/config.yml", "localhost/buyvip/", "vip.example/shop");
		edit("plugins/PlayerVIP/lang/en.yml", "and you support the server team!", "Thank you!");
		assertContains(s.run("as Cy vip reload", "as Cy vip help"), "[Cy] Configuration reloaded!", "[Cy] Thank you!", "[Cy] vip.example/shop");
		edit("plugins/PlayerVIP/lang/en.yml", "Thank you!", "Thanks again!");
		assertContains(s.run("vip reload", "as Cy vip help"), "[INFO] Configuration reloaded!", "[Cy] Thanks again!");
	}
}
