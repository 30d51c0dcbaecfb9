/*
 * Checks the VIPAPI calls against a SQLite server: setting, extending, listing, cutting and
 * removing a VIP, and the group changes that each call makes.
 */
package de.cysavik.playervip;

import static de.cysavik.playervip.TestServer.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class VIPAPITest {
	@Test
	void setTimeListAndRemove() throws Exception {
		TestServer s = start(SQLITE + "VIP: {Group: {Group2: Gold, Reset: Member}}\n");
		s.run("join Pia");
		int mark = s.output().length();
		VIPAPI api = new VIPAPI(Bukkit.getLogger(), "Shop");
		// Group number 2 maps to Gold in the config, and Gold is added beside default.
		api.setVIP("Pia", 3600, 2, false);
		assertContains(s.output().substring(mark), "[Shop] Connection to SQLITE-Database: SUCCESS", "Groups of Pia: [default, Gold]");
		assertTrue(api.isVIP("Pia"));
		assertTrue(api.timeLeft("Pia") > 3590);
		long expire = api.getExpire("Pia");
		api.addTime("Pia", 600);
		assertEquals(expire + 600, api.getExpire("Pia"));
		assertEquals(List.of("Pia"), api.getVIPList());
		assertEquals(Map.of("Pia", expire + 600), api.getAllData());
		api.removeTime("Pia", 2000000000);
		// Taking away more time than is left gives an expiry of 0 rather than a negative value,
		// and the player is no longer VIP.
		assertEquals(0, api.getExpire("Pia"));
		assertFalse(api.isVIP("Pia"));
		api.removeVIP("Pia");
		assertEquals("", query("SELECT * FROM VIP"));
		assertContains(s.output().substring(mark), "Groups of Pia: [default]\nGroups of Pia: [default, Member]");
		// Quin never joined, yet his groups change the same way as Pia's.
		api.setVIP("Quin", 60, 2, false);
		api.removeVIP("Quin");
		assertContains(s.output().substring(mark), "Groups of Quin: [default, Gold]", "Groups of Quin: [default]\nGroups of Quin: [default, Member]");
	}
}
