/*
 * Checks buying VIP days with the economy feature on: money paid out when a code is redeemed,
 * buying with that balance, and that a refused or failed purchase changes nothing. Balances start
 * at 0, and each change prints a Balance line that the assertions look for.
 */
package de.cysavik.playervip;

import static de.cysavik.playervip.TestServer.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.milkbowl.vault.economy.Economy;

import org.junit.jupiter.api.Test;

class EconomyTest {
	@Test
	void codePaysAndBuyWithdrawsAndExtends() throws Exception {
		TestServer s = start(V4 + "EnableFeatures: {SQLite: true, VIPEconomy: true}\nVIP: {EConomy: {BuyPrice: 50, ReceiveMoney: 120}}\n");
		assertContains(s.run("op Carol", "join Carol", "as Carol vip buy 1"), "[Carol] [PlayerVIP] Not enough Money!");
		// The refused purchase must not leave a VIP row.
		assertEquals("", query("SELECT * FROM VIP"));
		String code = codes(s.run("vip generate VIP 2")).get(0);
		assertContains(s.run("as Carol vip code " + code), "Balance of Carol: 120.0");
		String out = s.run("as Carol vip buy 2");
		// Two days at a price of 50 cost 100, so the balance drops from 120 to 20.
		assertContains(out, "Balance of Carol: 20.0", "[Carol] [PlayerVIP] You are VIP now!");
		assertTrue(out.endsWith("Groups of Carol: [VIP]\n[Carol] [PlayerVIP] You are VIP now!\n"), out);
		String row = query("SELECT Expire - " + TIME.getunixtime() + " FROM VIP");
		// The two days from the code and the two bought days add up to four days, which is 345600
		// seconds.
		assertTrue(row.matches("34(5600|5599)\n"), row);
	}

	@Test
	void buyStoresANewVipAndRefusesWrongDays() throws Exception {
		TestServer s = start(V4 + "EnableFeatures: {SQLite: true, VIPEconomy: true}\nVIP: {EConomy: {BuyPrice: 50}}\n");
		s.server.getServicesManager().getRegistration(Economy.class).getProvider().depositPlayer("Dee", 60);
		assertContains(s.run("op Dee", "join Dee", "as Dee vip buy 1", "as Dee vip buy one", "as Dee vip buy"), "Balance of Dee: 10.0", "Groups of Dee: [VIP]",
				"[Dee] [PlayerVIP] one is not a valid Number!", "[Dee] Too many or few Arguments!");
		String row = query("SELECT Player, GroupID, ResetGroup, Expire - " + TIME.getunixtime() + " FROM VIP");
		// One bought day for a new VIP is 86400 seconds, and default is kept as the reset group.
		assertTrue(row.matches("Dee\\|VIP\\|default\\|86(400|399)\n"), row);
	}

	@Test
	void aDatabaseErrorTakesNoMoney() throws Exception {
		TestServer s = start(V4 + "EnableFeatures: {SQLite: true, VIPEconomy: true}\nVIP: {EConomy: {BuyPrice: 50}}\n");
		s.server.getServicesManager().getRegistration(Economy.class).getProvider().depositPlayer("Flo", 60);
		// Dropping the table makes the purchase fail at the database, which must leave the 60
		// untouched and add no group.
		query("DROP TABLE VIP");
		String out = s.run("op Flo", "join Flo", "as Flo vip buy 1");
		assertContains(out, "[Flo] [PlayerVIP] An Error occured while executing this command.");
		assertFalse(out.contains("Balance of Flo") || out.contains("Groups of Flo"), out);
	}

	@Test
	void buyIsRefusedWhenTheEconomyIsOff() throws Exception {
		assertContains(start(SQLITE).run("op Eli", "join Eli", "as Eli vip buy 1"), "[Eli] [PlayerVIP] This Feature is disabled!");
	}
}
