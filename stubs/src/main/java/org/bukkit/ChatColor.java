// Stand-in for Bukkit's ChatColor: the colour codes the plug-in uses.
package org.bukkit;

public enum ChatColor {
	/**
	 * Bukkit defines many more colours, but this enum has only these three.
	 */
	GREEN('a'), RED('c'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}

	public static String translateAlternateColorCodes(char altColorChar, String text) {
		return text.replaceAll(java.util.regex.Pattern.quote(String.valueOf(altColorChar)) + "(?=[0-9a-fk-orA-FK-OR])", "\u00A7");
	}

	public static String stripColor(String text) {
		return text == null ? null : text.replaceAll("\u00A7[0-9a-fk-orA-FK-OR]", "");
	}
}
