/*
 * Drives the plug-in through console lines to check VIP codes from end to end: generating them
 * into the gencode table, redeeming them as a player, and importing them from a text file. Each
 * test starts a fresh SQLite server, pulls the printed codes out of the output with codes, and
 * reads the database back with query to compare the stored rows.
 */
package de.cysavik.playervip;

import static de.cysavik.playervip.TestServer.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class CodeTest {
	@Test
	void generateStoresCodesAndAnswersWrongInput() throws Exception {
		TestServer s = start(SQLITE);
		List<String> codes = codes(s.run("vip generate VIP 30 3"));
		assertEquals(3, codes.size());
		// Thirty days are stored as seconds, 30 × 86400 = 2592000, and the first stored row holds
		// the first printed code.
		assertEquals(codes.get(0) + "|2592000|VIP\n", query("SELECT code, duration, GroupID FROM gencode LIMIT 1"));
		assertEquals("3\n", query("SELECT COUNT(*) FROM gencode"));
		String out = s.run("op Ann", "join Ann", "as Ann vip generate Gold 1", "as Ann vip generate Gold 1 two", "as Ann vip generate Gold", "vip generate Gold x");
		// Only Ann's two-argument call yields a code, so a missing count means one code; a wrong
		// count, missing days and non-numeric days each yield none.
		assertEquals(1, codes(out).size());
		assertContains(out, "[Ann] [PlayerVIP] Please use a number:", "[Ann] [PlayerVIP] Please use /vip generate", "[INFO] [PlayerVIP] Please use a number.");
	}

	@Test
	void codeMakesVipRunsCommandsAndIsUsedUp() throws Exception {
		TestServer s = start(SQLITE + "VIP: {Command: {Commands: ['manuaddsub {PLAYER} Donor']}}\n");
		String code = codes(s.run("vip generate VIP 2")).get(0);
		String out = s.run("join Dan", "as Dan vip code " + code);
		assertContains(out, "Groups of Dan: [VIP]\n", "[Dan] [PlayerVIP] You are VIP now!", "Groups of Dan: [VIP, Donor]");
		String row = query("SELECT Player, Code, GroupID, SubGroup, ResetGroup, Expire - " + TIME.getunixtime() + " FROM VIP");
		// Two days are 172800 seconds; 172799 is also accepted because the clock may tick between
		// redeeming the code and reading the row.
		assertTrue(row.matches("Dan\\|" + code + "\\|VIP\\|0\\|default\\|17(2800|2799)\n"), row);
		assertContains(s.run("as Dan vip code " + code, "as Dan vip code"), "[Dan] This code is invalid:" + code, "[Dan] Please enter your code after /vip code!");
		out = s.run("as Dan vip code a'b");
		assertContains(out, "[Dan] This code is invalid:a'b");
		// A quote in the code must be answered as an invalid code without any ERROR line.
		assertFalse(out.contains("ERROR"));
		code = codes(s.run("vip generate Owner's 1")).get(0);
		assertContains(s.run("as Dan vip code " + code), "[Dan] [PlayerVIP] You are Owner's now!", "Groups of Dan: [Donor, Owner's]");
	}

	@Test
	void importedCodesRedeemIntoTheirGroups() throws Exception {
		TestServer s = start(SQLITE);
		// Each line is CODE:seconds:group, so unlike generate, the duration here is in seconds.
		write("plugins/PlayerVIP/codes.txt", "AAAA-BBBB-CCCC-DDDD:3600:VIP\nEEEE-FFFF-GGGG-HHHH:7200:Gold\n");
		assertContains(s.run("vip import codes"), "Codes imported successfully");
		String out = s.run("join Eve", "join Fin", "as Eve vip code EEEE-FFFF-GGGG-HHHH", "as Fin vip code AAAA-BBBB-CCCC-DDDD");
		assertContains(out, "[Eve] [PlayerVIP] You are Gold now!", "Groups of Eve: [Gold]", "[Fin] [PlayerVIP] You are VIP now!");
		String rows = query("SELECT Player, GroupID, Expire - " + TIME.getunixtime() + " FROM VIP");
		assertTrue(rows.matches("Eve\\|Gold\\|7(200|199)\nFin\\|VIP\\|3(600|599)\n"), rows);
		// The file is named without its .txt ending; naming it with the ending gets the usage
		// text.
		assertContains(s.run("op Gus", "join Gus", "as Gus vip import codes.txt", "as Gus vip import nothing", "vip import nothing"),
				"[Gus] Correct Usage: /vip import TEXTFILE", "[Gus] [PlayerVIP] File not found!", "[INFO] [PlayerVIP] File not found!");
	}
}
