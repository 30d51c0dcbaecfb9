/*
 * Checks what starting and stopping the plug-in does to files and tables: the default config and
 * language file on first start, table creation and the repeated expiry check in SQLite mode, and
 * the upgrade of a config-version-3 install with its old tables.
 */
package de.cysavik.playervip;

import static de.cysavik.playervip.TestServer.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;

import lib.cysavik.sql.SQLite;

import org.junit.jupiter.api.Test;

class StartTest {
	@Test
	void firstStartWritesConfigAndLanguageFile() throws Exception {
		start(null).stop();
		assertContains(Files.readString(new File("plugins/PlayerVIP/config.yml").toPath()), "ConfigFileVersion: 4", "SQLite: false", "VIPEconomy: false");
		assertContains(Files.readString(new File("plugins/PlayerVIP/lang/en.yml").toPath()), "NoPermission: '&4You do not have Permission'");
	}

	@Test
	void sqliteStartCreatesTablesAndStopEndsTheCheck() throws Exception {
		TestServer s = start(V4 + "EnableFeatures: {SQLite: true, Log: true}\nGlobalOptions: {Interval: 1}\n");
		// Sorted by name in descending order, lowercase gencode comes before uppercase VIP, so the
		// expected text lists gencode first.
		assertEquals("gencode\nVIP\n", query("SELECT name FROM sqlite_master WHERE type='table' AND name IN ('VIP', 'gencode') ORDER BY name DESC"));
		s.await("VIP-Check finished!");
		s.stop();
		assertContains(s.output(), "Disabling PlayerVIP");
		int mark = s.output().length();
		// Waiting 1.5 seconds is longer than the one-second interval, so a check still scheduled
		// after stop would print again.
		Thread.sleep(1500);
		assertFalse(s.output().substring(mark).contains("VIP-Check"));
	}

	@Test
	void upgradeOf1xInstallNamesGroupsAndAddsResetGroup() throws Exception {
		// The first start lays out the folder; the old tables are then written as an older install
		// had them, with group numbers in place of names.
		start(null).stop();
		SQLite old = new SQLite("plugins/PlayerVIP", "VIPData");
		old.open();
		old.query("CREATE TABLE VIP(id INTEGER PRIMARY KEY AUTOINCREMENT, Player VARCHAR(50), Expire VARCHAR(50), Code VARCHAR(25), GroupID VARCHAR(35), SubGroup VARCHAR(1) DEFAULT 0)");
		old.query("CREATE TABLE gencode(id INTEGER PRIMARY KEY AUTOINCREMENT, code VARCHAR(50), duration VARCHAR(50), GroupID VARCHAR(35))");
		old.query("INSERT INTO VIP(Player, Expire, Code, GroupID) VALUES('Olga', '99', 'c', '1')");
		old.query("INSERT INTO gencode(code, duration, GroupID) VALUES('AAAA-BBBB-CCCC-DDDD', '60', '2')");
		old.close();
		write("plugins/PlayerVIP/config.yml", "ConfigFileVersion: 3\nEnableFeatures: {SQLite: true}\nVIP: {Group: {Group1: Gold, Group2: Silver, Reset: Member}}\n");
		restart();
		// Group number 1 becomes Gold through Group1, the Reset entry fills ResetGroup, and the
		// gencode number 2 becomes Silver.
		assertEquals("Olga|Gold|Member\n", query("SELECT Player, GroupID, ResetGroup FROM VIP"));
		assertEquals("Silver\n", query("SELECT GroupID FROM gencode"));
		String config = Files.readString(new File("plugins/PlayerVIP/config.yml").toPath());
		assertContains(config, "ConfigFileVersion: 4", "SQLite: true");
		assertFalse(config.contains("Group1"));
	}
}
