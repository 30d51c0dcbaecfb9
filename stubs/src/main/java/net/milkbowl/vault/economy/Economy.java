// Stand-in for Vault's Economy service and the economy plug-in behind it: balances in memory, each starting at 0.
// Each change prints "Balance of NAME: amount".
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

public class Economy {
	private final Map<String, Double> balances = new HashMap<String, Double>();

	public synchronized double getBalance(String player) {
		return balances.getOrDefault(player, 0.0);
	}

	public synchronized void depositPlayer(String player, double amount) {
		setBalance(player, getBalance(player) + amount);
	}

	public synchronized void withdrawPlayer(String player, double amount) {
		setBalance(player, getBalance(player) - amount);
	}

	private void setBalance(String player, double balance) {
		balances.put(player, balance);
		System.out.println("Balance of " + player + ": " + balance);
	}
}
