/*
 * Checks the setvip, setsub, status, purge, list and reconnect commands in SQLite mode, and how
 * the expiry check and the join check end a membership. CHECKED sets a one-second check interval
 * so that await can see the expiry.
 */
package de.cysavik.playervip;

import static de.cysavik.playervip.TestServer.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VipTest {
	private static final String CHECKED = V4 + "EnableFeatures: {SQLite: true}\nGlobalOptions: {Interval: 1}\n";

	@Test
	void setvipTwiceKeepsTheGroupAndAddsTheDaysUntilTheCheckResets() throws Exception {
		TestServer s = start(CHECKED);
		// This holds the lock that console lines take for 1.5 seconds; no check output may appear
		// meanwhile, so the check must wait for that lock just as a command does.
		synchronized (s.server) {
			int mark = s.output().length();
			Thread.sleep(1500);
			assertFalse(s.output().substring(mark).contains("VIP-Check"), "the check ran beside a command");
		}
		String out = s.run("join Max", "vip setvip Max VIP 1", "vip setvip Max VIP 1");
		assertContains(out, "[Max] [PlayerVIP] You are now VIP.", "[INFO] [PlayerVIP] Max is VIP now");
		assertTrue(out.endsWith("Groups of Max: [VIP]\n"), out);
		String row = query("SELECT GroupID, ResetGroup, Expire - " + TIME.getunixtime() + " FROM VIP WHERE Player='Max'");
		// Two setvip calls of one day each give 172800 seconds, and default is kept as the group
		// to reset to.
		assertTrue(row.matches("VIP\\|default\\|17(2800|2799)\n"), row);
		assertContains(s.run("vip purge Max"), "Purged VIP for Player Max");
		// The purge lets the next check end the membership, which puts Max back to default before
		// the expiry message.
		s.await("[Max] [PlayerVIP] Your VIP Membership expired");
		assertContains(s.output(), "Groups of Max: [default]\n[Max] [PlayerVIP] Your VIP Membership expired");
		assertEquals("", query("SELECT * FROM VIP"));
	}

	@Test
	void setvipOfflineAndByPlayer() throws Exception {
		TestServer s = start(SQLITE);
		assertContains(s.run("op Ada", "join Ada", "as Ada vip setvip Hal Gold 2", "as Ada vip setvip Hal"),
				"Groups of Hal: [Gold]", "[Ada] [PlayerVIP] Hal is Gold now!", "[Ada] [PlayerVIP] Please use /vip setvip");
		// Hal never joined, so his groups are changed while he is offline; setvip stores SubGroup
		// 0.
		assertEquals("Hal|Gold|0\n", query("SELECT Player, GroupID, SubGroup FROM VIP"));
		// The quote in Owner's must pass through to the database and the group unchanged.
		assertContains(s.run("vip setvip Kai Owner's 1"), "Kai is Owner's now", "Groups of Kai: [Owner's]");
	}

	@Test
	void withoutVaultTheSetCommandIsDispatched() throws Exception {
		TestServer s = start(SQLITE + "Vault: {VaultGroupManage: false, Command: {Set: 'manuaddsub {PLAYER} {GROUP}'}}\n");
		// With Vault group handling off, the Set command text is dispatched, and the server's
		// manuaddsub adds VIP beside default.
		assertContains(s.run("vip setvip Ivy VIP 1"), "Groups of Ivy: [default, VIP]");
	}

	@Test
	void setsubAddsTheSubgroupAndItsExpiryRemovesIt() throws Exception {
		TestServer s = start(CHECKED);
		assertContains(s.run("join Jo", "vip setsub Jo Gold 1"), "[Jo] [PlayerVIP] You are now Gold.", "Groups of Jo: [default, Gold]");
		// setsub stores SubGroup 1 and keeps default as the primary group.
		assertEquals("Gold|1\n", query("SELECT GroupID, SubGroup FROM VIP"));
		s.run("vip purge Jo");
		s.await("[Jo] [PlayerVIP] Your Gold Membership expired");
		assertContains(s.output(), "Groups of Jo: [default]");
		assertContains(s.run("vip setsub Jo Mod's 1"), "Groups of Jo: [default, Mod's]");
	}

	@Test
	void statusOfVipAndOfOthers() throws Exception {
		TestServer s = start(SQLITE);
		String out = s.run("op Kim", "join Kim", "vip setvip Kim VIP 3", "as Kim vip status", "as Kim vip status Lou", "vip status Lou", "vip status Kim");
		// Three days may read as 2 Days, 23 Hours once a second has passed since setvip.
		assertTrue(out.matches("(?s).*\\[Kim\\] \\[PlayerVIP\\] Expiredate:\\S.* GMT\\+0\n\\[Kim\\] \\[PlayerVIP\\] Expire in:(3 Days, 0 Hours|2 Days, 23 Hours).*"), out);
		assertContains(out, "[Kim] [PlayerVIP] Player Lou is not in a VIP-Group!", "[INFO] [PlayerVIP] Player is not in a VIP-Group", "[INFO] [PlayerVIP] Expire in: ");
	}

	@Test
	void joinCheckResetsAnExpiredVip() throws Exception {
		TestServer s = start(V4 + "EnableFeatures: {SQLite: true, PlayerJoinCheck: true}\n");
		s.run("vip setvip Ned VIP 1", "vip purge Ned");
		// Ned is offline through the purge, so only the join check can reset him.
		assertContains(s.run("join Ned"), "Groups of Ned: [default]\n[Ned] [PlayerVIP] Your VIP Membership expired");
		assertEquals("", query("SELECT * FROM VIP"));
	}

	@Test
	void listShowsTenAPage() throws Exception {
		TestServer s = start(SQLITE);
		String out = s.run("op Oz", "join Oz", "as Oz vip list");
		// With no VIPs, the header reads page 1 of 0.
		assertContains(out, "[Oz] =================== VIP LIST 1/0\n[Oz] ===============================");
		assertFalse(out.contains("error"));
		for (int i = 1; i <= 11; i++) {
			s.run("vip setvip P" + i + " VIP 1");
			if (i == 3) {
				out = s.run("as Oz vip list");
				// Splitting on Expire Date counts the entries on the page.
				assertEquals(3, out.split("Expire Date").length - 1, out);
				assertContains(out, "[Oz] P3: Expire Date: ", "- Expire in: 1 Days, 0 Hours");
			}
		}
		out = s.run("as Oz vip list 2");
		// Eleven VIPs at ten per page leave P11 alone on page 2 of 2.
		assertContains(out, "VIP LIST 2/2\n[Oz] P11: Expire Date");
		assertEquals(1, out.split("Expire Date").length - 1, out);
	}

	@Test
	void reconnectInSqliteMode() throws Exception {
		assertContains(start(SQLITE).run("vip reconnect", "op Ro", "join Ro", "as Ro vip reconnect"), "[INFO] [PlayerVIP] Reconnect successfully", "[Ro] [PlayerVIP] Reconnect successfully");
	}
}
