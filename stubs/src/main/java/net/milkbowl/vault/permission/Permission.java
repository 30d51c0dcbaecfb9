// Stand-in for Vault's Permission service and the permissions plug-in behind it: groups in memory.
// A player's groups keep the order they were added in, starting as [default]; the first is the primary group.
// Each change prints "Groups of NAME: [...]".
package net.milkbowl.vault.permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Permission {
	private final Map<String, List<String>> groups = new HashMap<String, List<String>>();

	private List<String> groupsOf(String player) {
		return groups.computeIfAbsent(player, name -> new ArrayList<String>(List.of("default")));
	}

	public synchronized String getPrimaryGroup(String world, String player) {
		List<String> list = groupsOf(player);
		return list.isEmpty() ? null : list.get(0);
	}

	public synchronized boolean playerAddGroup(String world, String player, String group) {
		List<String> list = groupsOf(player);
		if (list.contains(group)) {
			return false;
		}
		list.add(group);
		System.out.println("Groups of " + player + ": " + list);
		return true;
	}

	public synchronized boolean playerRemoveGroup(String world, String player, String group) {
		List<String> list = groupsOf(player);
		if (!list.remove(group)) {
			return false;
		}
		System.out.println("Groups of " + player + ": " + list);
		return true;
	}
}
