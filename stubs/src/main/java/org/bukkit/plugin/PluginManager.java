// Stand-in for Bukkit's PluginManager: loads plug-ins by their plugin.yml, enables and disables them,
// hands commands and events on. Vault and GroupManager count as enabled: the stand-in server plays their roles.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<String, JavaPlugin>();
	private final Map<JavaPlugin, List<Command>> commands = new LinkedHashMap<JavaPlugin, List<Command>>();
	private final List<String> enabled = new ArrayList<String>();
	private final List<Listener> listeners = new ArrayList<Listener>();

	@SuppressWarnings("unchecked")
	public void loadPlugin(URL description, ClassLoader loader) throws Exception {
		Map<String, Object> yml;
		try (InputStream in = description.openStream()) {
			yml = new Yaml().load(in);
		}
		String name = (String) yml.get("name");
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(Bukkit.getServer(), new File("plugins", name));
		List<Command> declared = new ArrayList<Command>();
		// Only each command's usage is read; aliases are ignored, so unlike Bukkit only the
		// declared name dispatches.
		Map<String, Map<String, Object>> commandSection = (Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of());
		for (Map.Entry<String, Map<String, Object>> entry : commandSection.entrySet()) {
			declared.add(new Command(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue().get("usage"))));
		}
		plugins.put(name, plugin);
		commands.put(plugin, declared);
	}

	public void enablePlugins() {
		for (Map.Entry<String, JavaPlugin> entry : plugins.entrySet()) {
			Bukkit.getLogger().info("Enabling " + entry.getKey());
			try {
				entry.getValue().onEnable();
				enabled.add(entry.getKey());
			} catch (Throwable e) {
				Bukkit.getLogger().log(Level.SEVERE, "Error occurred while enabling " + entry.getKey(), e);
			}
		}
	}

	public void disablePlugins() {
		// Bukkit disables plug-ins in reverse load order; this stub disables them in load order.
		for (Map.Entry<String, JavaPlugin> entry : plugins.entrySet()) {
			if (enabled.remove(entry.getKey())) {
				Bukkit.getLogger().info("Disabling " + entry.getKey());
				try {
					entry.getValue().onDisable();
				} catch (Throwable e) {
					Bukkit.getLogger().log(Level.SEVERE, "Error occurred while disabling " + entry.getKey(), e);
				}
			}
			Bukkit.getServer().getScheduler().cancelTasks(entry.getValue());
		}
	}

	public boolean isPluginEnabled(String name) {
		return name.equals("Vault") || name.equals("GroupManager") || enabled.contains(name);
	}

	/**
	 * The plugin argument is ignored, so a listener stays registered and keeps getting events
	 * after its plug-in is disabled, unlike Bukkit.
	 */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.add(listener);
	}

	public void callEvent(Object event) {
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
						&& method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(listener, event);
					} catch (Exception e) {
						Bukkit.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName(), e);
					}
				}
			}
		}
	}

	// A command that an enabled plug-in declares goes to its onCommand; false prints the command's usage
	public boolean dispatch(CommandSender sender, String label, String[] args) {
		for (Map.Entry<String, JavaPlugin> entry : plugins.entrySet()) {
			for (Command command : commands.get(entry.getValue())) {
				if (enabled.contains(entry.getKey()) && command.getName().equalsIgnoreCase(label)) {
					try {
						if (!entry.getValue().onCommand(sender, command, label, args)) {
							// The usage goes out verbatim; Bukkit replaces <command> with the
							// label and sends nothing for an empty usage.
							sender.sendMessage(command.getUsage());
						}
					} catch (Throwable e) {
						Bukkit.getLogger().log(Level.SEVERE, "An internal error occurred while performing /" + label, e);
					}
					return true;
				}
			}
		}
		return false;
	}
}
