/*
 * Holds the VIP plugin's settings and player-facing message texts, read from the plugin's
 * config.yml and from a per-language YAML file under lang/. The plugin must be set through the
 * one-argument constructor before readConfiguration runs. That method reads the main config first,
 * because the Language value picks the file name; it then fills in any missing message keys in
 * that file and saves it, and only after that copies each message into a field. setupPermissions
 * and setupEconomy look up Vault service providers and store them in the public fields. The other
 * fields are protected, so other classes in this package can read them directly.
 */
package de.cysavik.playervip;

import java.io.File;
import java.io.IOException;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.scheduler.BukkitTask;

public class VariablesManager {
	
	/**
	 * Owning plugin, used for config access, the data folder and the service manager; it stays
	 * null when the no-argument constructor is used, and readConfiguration or either setup method
	 * would then throw a NullPointerException.
	 */
	private playervip plugin;
	
	//Vault
	public Permission permission;
	/**
	 * Filled in by setupEconomy and stays null when no economy provider is registered with the
	 * server.
	 */
	public Economy economy;
	
	//Plugin-Information
	protected String versionPlugin = "2.0.0";
	
	
	//Global Options
	protected int countVipGroups;
	/**
	 * Group name taken from VIP.Group.Reset, "Member" when that key is absent.
	 */
	protected String MEMBERgrp;
	protected BukkitTask task;
	

	
	// Configuration Options
	protected boolean enableLog;
	protected boolean enableJoinCheck;
	protected boolean enableUpdater;
	protected boolean useMetrics;
	/**
	 * Falls back to 4 when ConfigFileVersion is missing or not an integer.
	 */
	protected int confversion;
	protected FileConfiguration fc;
	/**
	 * The language file loaded for the chosen language, with its message defaults registered and
	 * copied in by loadingLanguageDefaults.
	 */
	protected FileConfiguration langconfig;
	/**
	 * Resolves to <dataFolder>/lang/<language>.yml; loadingLanguageDefaults saves back to this
	 * same path.
	 */
	protected File langconfigfile;
	
	// MySQL settings
	protected boolean useMySQL;
	/**
	 * These start as null and are replaced by readConfiguration, which falls back to "localhost",
	 * "root", an empty password and an empty database name when keys are missing.
	 */
	protected String MYSQLhost = null;
	protected String MYSQLusername = null;
	protected String MYSQLpassword = null;
	protected String MYSQLdatabase = null;
	protected int MYSQLport;
	/**
	 * Defaults to true, while useMySQL defaults to false, so a fresh config reads as SQLite on and
	 * MySQL off.
	 */
	protected boolean useSQLITE;

	/**
	 * Read from Vault.VaultGroupManage and true unless the config says otherwise.
	 */
	protected boolean useVault;
	/**
	 * Both command strings fall back to an empty string rather than staying null once
	 * readConfiguration has run.
	 */
	protected String VaultCommandsSet = null;
	protected String VaultCommandsReset = null;

	// Economy settings
	protected double EconomyBuyPrice;
	/**
	 * Both economy amounts default to 100 when their keys are missing.
	 */
	protected double EconomyReceiveMoney;
	protected boolean enableEconomy;

	// Check-Interval
	protected int CheckInterval;

	// WebURL
	protected String webURL;

	// Language
	protected String language;

	// Commands
	protected boolean enableCommands;


	// Plugin-Messages
	// Loading Messages
	protected String Loading_NewVersion;
	protected String Loading_MetricsConnectionFailed;
	
	// Player Messages
	// Player Messages - Help
	protected String PlayerMessage_Command_Help_Line1;
	protected String PlayerMessage_Command_Help_Line2;
	protected String PlayerMessage_Command_Help_Line3;
	protected String PlayerMessage_Command_Help_Line4;
	protected String PlayerMessage_Command_Help_Line5;
	protected String PlayerMessage_Command_Help_Line7;

	// Player Messages - Reload
	protected String PlayerMessage_Command_Reload_Message;

	// Player Message - Code
	protected String PlayerMessage_Command_Code_WrongUsage;

	// Player Messages - Generate
	protected String PlayerMessage_Command_Generate_GroupNotSupported;
	protected String PlayerMessage_Command_Generate_NotANumber;
	protected String PlayerMessage_Command_Generate_WrongUsage;

	// Player Messages - SetVIP
	protected String PlayerMessage_Command_SetVIP_AdminMessage;
	protected String PlayerMessage_Command_SetVIP_WrongUsage;

	// Player Messages - SetSub
	protected String PlayerMessage_Command_SetSub_NoPluginFound;
	protected String PlayerMessage_Command_SetSub_WrongUsage;

	// Player Messages - Status
	protected String PlayerMessage_Command_Status_NoVIP;
	protected String PlayerMessage_Command_Status_ExpireDate;
	protected String PlayerMessage_Command_Status_ExpireIn;

	// Player Messages - Buy
	protected String PlayerMessage_Command_Buy_InvalidArguments;
	protected String PlayerMessage_Command_Buy_NoMoney;
	protected String PlayerMessage_Command_Buy_Disabled;

	// Player Messages - Import
	protected String PlayerMessage_Command_Import_WrongUsage;
	protected String PlayerMessage_Command_Import_FileNotFound;
	protected String PlayerMessage_Command_Import_Success;
	protected String PlayerMessage_Command_Import_Fail;

	// Player Messages - Update
	protected String PlayerMessage_Command_Update_NewVersion;
	protected String PlayerMessage_Command_Update_NoNewVersion;

	// Player Messages - Reconnect
	protected String PlayerMessage_Command_Reconnect_Success;
	protected String PlayerMessage_Command_Reconnect_Failed;
	protected String PlayerMessage_Command_Reconnect_NotAvailable;
	
	// Player Messages - Purge
	protected String PlayerMessage_Command_Purge_WrongUsage;
	protected String PlayerMessage_Command_Purge_Success;

	// General VIP-Messages
	protected String PlayerMessage_VIP_getVIP;
	protected String PlayerMessage_VIP_InvalidCode;
	protected String PlayerMessage_VIP_Expire;

	// General Errormessages
	protected String PlayerMessage_NoDatabase;
	protected String PlayerMessage_VaultOfflinePlayer;
	protected String PlayerMessage_PlayerNotFound;
	protected String PlayerMessage_NoPermission;

	/**
	 * Stores the plugin reference that every other method here dereferences.
	 */
	public VariablesManager(playervip pluginPVIP) {
		plugin = pluginPVIP;
	}

	/**
	 * Leaves plugin null, so only fields that need no plugin access can be used on an instance
	 * built this way.
	 */
	public VariablesManager() {
	}

	/**
	 * Each getter takes a fallback that is returned when the path is absent or of the wrong type.
	 * Calling the method again re-reads both files and overwrites every field, which lets it serve
	 * as a reload.
	 */
	protected void readConfiguration() {
		// Reading Configuration from config.yml
		// Accessing config.yml
		confversion = plugin.getConfig().getInt("ConfigFileVersion", 4);
		// Check interval defaults to 60 when GlobalOptions.Interval is missing.
		CheckInterval = plugin.getConfig().getInt("GlobalOptions.Interval", 60);
		webURL = plugin.getConfig().getString("GlobalOptions.WebURL",
				"localhost/buyvip");
		// Must be read before the language file path below is built, because this value becomes
		// the file name.
		language = plugin.getConfig().getString("GlobalOptions.Language", "en");
		useMySQL = plugin.getConfig().getBoolean("EnableFeatures.MySQL", false);
		useSQLITE = plugin.getConfig().getBoolean("EnableFeatures.SQLite", true);
		enableLog = plugin.getConfig().getBoolean("EnableFeatures.Log", false);
		useMetrics = plugin.getConfig().getBoolean("EnableFeatures.Metrics",
				true);
		enableJoinCheck = plugin.getConfig().getBoolean(
				"EnableFeatures.PlayerJoinCheck", false);
		enableUpdater = plugin.getConfig().getBoolean(
				"EnableFeatures.Updater", true);
		enableEconomy = plugin.getConfig().getBoolean(
				"EnableFeatures.VIPEconomy", false);
		// Number of VIP groups, 3 unless VIP.Group.Groups is set.
		countVipGroups = plugin.getConfig().getInt("VIP.Group.Groups", 3);
		MEMBERgrp = plugin.getConfig().getString("VIP.Group.Reset", "Member");
		enableCommands = plugin.getConfig()
				.getBoolean("VIP.Command.Enable", false);
		// YAML paths are case-sensitive, so the config must use this exact "VIP.EConomy" spelling
		// for the value to be picked up instead of 100.
		EconomyBuyPrice = plugin.getConfig().getDouble("VIP.EConomy.BuyPrice",
				100);
		EconomyReceiveMoney = plugin.getConfig().getDouble(
				"VIP.EConomy.ReceiveMoney", 100);
		MYSQLhost = plugin.getConfig().getString("MySQL.Host", "localhost");
		MYSQLusername = plugin.getConfig().getString("MySQL.Username", "root");
		MYSQLpassword = plugin.getConfig().getString("MySQL.Password", "");
		MYSQLport = plugin.getConfig().getInt("MySQL.Port", 3306);
		MYSQLdatabase = plugin.getConfig().getString("MySQL.Database", "");
		useVault = plugin.getConfig()
				.getBoolean("Vault.VaultGroupManage", true);
		VaultCommandsSet = plugin.getConfig().getString("Vault.Command.Set", "");
		VaultCommandsReset = plugin.getConfig().getString("Vault.Command.Reset",
				"");

		// Access Lang-File
		File file = new File(plugin.getDataFolder() + File.separator + "lang"
				+ File.separator);
		// mkdirs also creates any missing parent folders, so this works on first start even before
		// the plugin's data folder exists; its boolean result is not checked.
		if (!file.exists()) {
			file.mkdirs();
		}

		// For example, language "de" gives <dataFolder>/lang/de.yml; any string from the config is
		// placed in the name unchanged.
		langconfigfile = new File(plugin.getDataFolder() + File.separator
				+ "lang" + File.separator + language + ".yml");
		// YamlConfiguration.loadConfiguration returns an empty configuration, not null, when the
		// file does not exist yet, so the steps below always have an object to work on.
		langconfig = YamlConfiguration.loadConfiguration(langconfigfile);

		// Runs before the message reads so that keys missing from the language file are
		// registered, copied in and written to disk first.
		loadingLanguageDefaults();

		// Each message read passes its own English fallback text, which is used when the key has
		// no value.
		Loading_NewVersion = langconfig.getString("Loading.NewVersion",
				"New Version is available!");
		Loading_MetricsConnectionFailed = langconfig.getString(
				"Loading.MetricsConnectionFailed", "Connection to Metrics failed!");
		// Colour codes such as "&2" and tokens such as {PLAYER} and {GROUP} are stored exactly as
		// written; nothing in this class translates or replaces them.
		PlayerMessage_Command_Help_Line1 = langconfig.getString(
				"PlayerMessage.Command.Help.Line1",
				"########### VIP ###########");
		PlayerMessage_Command_Help_Line2 = langconfig.getString(
				"PlayerMessage.Command.Help.Line2",
				"VIP gives you more fun on this server");
		PlayerMessage_Command_Help_Line3 = langconfig.getString(
				"PlayerMessage.Command.Help.Line3",
				"and you support the server team!");
		PlayerMessage_Command_Help_Line4 = langconfig.getString(
				"PlayerMessage.Command.Help.Line4",
				"To see the VIP-Features, use &2/vip info");
		PlayerMessage_Command_Help_Line5 = langconfig.getString(
				"PlayerMessage.Command.Help.Line5", "VIP you can buy on:");
		PlayerMessage_Command_Help_Line7 = langconfig.getString(
				"PlayerMessage.Command.Help.Line7",
				"############################");

		PlayerMessage_Command_Reload_Message = langconfig.getString(
				"PlayerMessage.Command.Reload.Message",
				"Configuration reloaded!");

		PlayerMessage_Command_Code_WrongUsage = langconfig.getString(
				"PlayerMessage.Command.Code.WrongUsage",
				"Please enter your code after &2/vip code!");

		PlayerMessage_Command_Generate_GroupNotSupported = langconfig
				.getString("PlayerMessage.Command.Generate.GroupNotSupported",
						"&4Group not supported by PlayerVIP");
		PlayerMessage_Command_Generate_NotANumber = langconfig.getString(
				"PlayerMessage.Command.Generate.NotANumber",
				"Please use a number:");
		PlayerMessage_Command_Generate_WrongUsage = langconfig.getString(
				"PlayerMessage.Command.Generate.WrongUsage",
				"Please use /vip generate <Time> <Group> [Number]");

		// Holds both {PLAYER} and {GROUP}, so whatever prints it must fill in both tokens.
		PlayerMessage_Command_SetVIP_AdminMessage = langconfig.getString(
				"PlayerMessage.Command.SetVIP.AdminMessage",
				"{PLAYER} is {GROUP} now");
		PlayerMessage_Command_SetVIP_WrongUsage = langconfig
				.getString("PlayerMessage.Command.SetVIP.WrongUsage",
						"Please use &a/vip setvip <Player> <Time> <Group> &c(Time specified in Days)");

		PlayerMessage_Command_SetSub_NoPluginFound = langconfig
				.getString("PlayerMessage.Command.SetSub.NoPluginFound",
						"GroupManager is required for this Command");
		PlayerMessage_Command_SetSub_WrongUsage = langconfig
				.getString("PlayerMessage.Command.SetSub.WrongUsage",
						"Please use &a/vip setsub <Player> <Time> <Group> &c(Time specified in Days)");
		
		// Holds a {PLAYER} token, like PlayerNotFound and Purge.Success below.
		PlayerMessage_Command_Status_NoVIP = langconfig.getString("PlayerMessage.Command.Status.NoVIP", "Player {PLAYER} is not in a VIP-Group");
		PlayerMessage_Command_Status_ExpireDate = langconfig.getString("PlayerMessage.Command.Status.ExpireDate", "Expiredate:");
		PlayerMessage_Command_Status_ExpireIn = langconfig.getString("PlayerMessage.Command.Status.ExpireIn", "Expire in:");
		
		PlayerMessage_Command_Buy_InvalidArguments = langconfig.getString(
				"PlayerMessage.Command.Buy.InvalidArguments",
				"Too many or few Arguments!");
		PlayerMessage_Command_Buy_NoMoney = langconfig.getString(
				"PlayerMessage.Command.Buy.NoMoney", "Not enough Money");
		PlayerMessage_Command_Buy_Disabled = langconfig.getString(
				"PlayerMessage.Command.Buy.Disabled",
				"This Feature is disabled!");
		
		PlayerMessage_Command_Import_WrongUsage = langconfig
				.getString("PlayerMessage.Command.Import.WrongUsage",
						"Correct Usage: /vip import TEXTFILE. TEXTFILE must be a .txt File. Only enter Filename without extension!");
		PlayerMessage_Command_Import_FileNotFound = langconfig.getString(
				"PlayerMessage.Command.Import.FileNotFound", "File not found!");
		PlayerMessage_Command_Import_Success = langconfig.getString(
				"PlayerMessage.Command.Import.Success",
				"Codes imported successfully");
		PlayerMessage_Command_Import_Fail = langconfig
				.getString("PlayerMessage.Command.Import.Fail",
						"Codes Import failed");
		
		PlayerMessage_Command_Update_NewVersion = langconfig.getString(
				"PlayerMessage.Command.Update.NewVersion",
				"New Version is available");
		PlayerMessage_Command_Update_NoNewVersion = langconfig.getString(
				"PlayerMessage.Command.Update.NoNewVersion",
				"No new Version found");
		
		PlayerMessage_Command_Reconnect_Success = langconfig.getString(
				"PlayerMessage.Command.Reconnect.Success",
				"Reconnect successfully");
		PlayerMessage_Command_Reconnect_Failed = langconfig.getString(
				"PlayerMessage.Command.Reconnect.Failed", "Reconnect failed");
		PlayerMessage_Command_Reconnect_NotAvailable = langconfig.getString(
				"PlayerMessage.Command.Reconnect.NotAvailable",
				"Reconnect not supported or required");
		
		PlayerMessage_Command_Purge_WrongUsage = langconfig.getString("PlayerMessage.Command.Purge.WrongUsage", "Correct Usage: /vip purge <Player>");
		PlayerMessage_Command_Purge_Success = langconfig.getString("PlayerMessage.Command.Purge.Success", "Purged VIP for Player {PLAYER}. Please wait for next VIP-Check");
		
		// getVIP and Expire hold a {GROUP} token for the group name.
		PlayerMessage_VIP_getVIP = langconfig.getString("PlayerMessage.VIP.getVIP", "You are {GROUP} now!");
		PlayerMessage_VIP_InvalidCode = langconfig.getString("PlayerMessage.VIP.InvalidCode", "This code is invalid:");
		PlayerMessage_VIP_Expire = langconfig.getString("PlayerMessage.VIP.Expire", "Your {GROUP} Membership expired");
		
		// Meant for commands that need a database, whether MySQL or SQLite.
		PlayerMessage_NoDatabase = langconfig.getString("PlayerMessage.NoDatabase", "This Command required MySQL or SQLite");
		PlayerMessage_VaultOfflinePlayer = langconfig.getString("PlayerMessage.VaultOfflinePlayer", "Offline Players can not be set by using Vault!");
		PlayerMessage_PlayerNotFound = langconfig.getString("PlayerMessage.PlayerNotFound", "The Player {PLAYER} does not exist");
		// The fallback starts with "&4", so the colour code stays part of the stored text.
		PlayerMessage_NoPermission = langconfig.getString("PlayerMessage.NoPermission", "&4You do not have Permission");
	}

	/**
	 * Registers a default value for each message key, turns on copyDefaults, then saves the file.
	 * Defaults only fill paths that have no value, so texts an admin has already edited stay as
	 * they are, and a new or empty file is written out with the full set.
	 */
	private void loadingLanguageDefaults() {
		langconfig.addDefault("Loading.NewVersion",
				"New Version is available!");
		langconfig.addDefault("Loading.MetricsConnectionFailed",
				"Connection to Metrics failed!");
		langconfig.addDefault("PlayerMessage.Command.Help.Line1",
				"########### VIP ###########");
		langconfig.addDefault("PlayerMessage.Command.Help.Line2",
				"VIP gives you more fun on this server");
		langconfig.addDefault("PlayerMessage.Command.Help.Line3",
				"and you support the server team!");
		langconfig.addDefault("PlayerMessage.Command.Help.Line4",
				"To see the VIP-Features, use &2/vip info");
		langconfig.addDefault("PlayerMessage.Command.Help.Line5",
				"VIP can you buy on:");
		langconfig.addDefault("PlayerMessage.Command.Help.Line7",
				"############################");
		langconfig.addDefault("PlayerMessage.Command.Reload.Message",
				"Configuration reloaded!");
		langconfig.addDefault("PlayerMessage.Command.Code.WrongUsage",
				"Please enter your code after &2/vip code!");
		langconfig.addDefault(
				"PlayerMessage.Command.Generate.GroupNotSupported",
				"&4Group not supported by PlayerVIP");
		langconfig.addDefault("PlayerMessage.Command.Generate.NotANumber",
				"Please use a number:");
		langconfig
				.addDefault("PlayerMessage.Command.Generate.WrongUsage",
						"Please use /vip generate <TIME> <GROUP> [Number]");
		langconfig.addDefault("PlayerMessage.Command.SetVIP.AdminMessage",
				"{PLAYER} is {GROUP} now!");
		langconfig
				.addDefault("PlayerMessage.Command.SetVIP.WrongUsage",
						"Please use &a/vip setvip <Player> <Time> <Group> &c(Time specified in Days)");
		langconfig.addDefault("PlayerMessage.Command.SetSub.NoPluginFound",
						"GroupManager is required for this Command!");
		langconfig.addDefault("PlayerMessage.Command.SetSub.WrongUsage",
						"Please use &a/vip setsub <Player> <Time> <Group> &c(Time specified in Days)");
		
		langconfig.addDefault("PlayerMessage.Command.Status.NoVIP",
						"Player {PLAYER} is not in a VIP-Group!");
		langconfig.addDefault("PlayerMessage.Command.Status.ExpireDate",
				"Expiredate:");
		langconfig.addDefault("PlayerMessage.Command.Status.ExpireIn",
				"Expire in:");
		
		langconfig.addDefault(
				"PlayerMessage.Command.Buy.InvalidArguments",
				"Too many or few Arguments!");
		langconfig.addDefault("PlayerMessage.Command.Buy.NoMoney",
				"Not enough Money!");
		langconfig.addDefault("PlayerMessage.Command.Buy.Disabled",
				"This Feature is disabled!");
		langconfig.addDefault("PlayerMessage.Command.Import.WrongUsage",
				"Correct Usage: /vip import TEXTFILE. TEXTFILE must be a .txt File. Only enter Filename without extension!");
		langconfig.addDefault("PlayerMessage.Command.Import.FileNotFound",
				"File not found!");
		langconfig.addDefault("PlayerMessage.Command.Import.Success",
				"Codes imported successfully");
		langconfig.addDefault("PlayerMessage.Command.Import.Fail",
				"Codes Import failed");
		langconfig.addDefault("PlayerMessage.Command.Update.NewVersion",
				"New Version is available!");
		langconfig.addDefault("PlayerMessage.Command.Update.NoNewVersion",
				"No new Version found!");
		langconfig.addDefault("PlayerMessage.Command.Reconnect.Success",
				"Reconnect successfully");
		langconfig.addDefault("PlayerMessage.Command.Reconnect.Failed",
				"Reconnect failed");
		langconfig.addDefault("PlayerMessage.Command.Reconnect.NotAvailable",
				"Reconnect not supported or required!");
		langconfig.addDefault("PlayerMessage.Command.Purge.WrongUsage", "Correct Usage: /vip purge <Player>");
		langconfig.addDefault("PlayerMessage.Command.Purge.Success", "Purged VIP for Player {PLAYER}. Please wait for next VIP-Check");
		langconfig.addDefault("PlayerMessage.VIP.getVIP", "You are {GROUP} now!");
		langconfig.addDefault("PlayerMessage.VIP.InvalidCode", "This code is invalid:");
		langconfig.addDefault("PlayerMessage.VIP.Expire", "Your {GROUP} Membership expired");
		langconfig.addDefault("PlayerMessage.NoDatabase", "This Command required MySQL or SQLite");
		langconfig.addDefault("PlayerMessage.VaultOfflinePlayer", "Offline Players can not be set by using Vault!");
		langconfig.addDefault("PlayerMessage.PlayerNotFound", "The Player {PLAYER} does not exist");
		langconfig.addDefault("PlayerMessage.NoPermission", "&4You do not have Permission");
		// With this enabled, the saved output includes the registered defaults, which is how
		// missing keys get written into the file.
		langconfig.options().copyDefaults(true);
		try {
			// On an IOException the stack trace is printed and the error is not rethrown, so
			// readConfiguration still goes on and reads messages from memory.
			langconfig.save(langconfigfile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//Setup Vault-Permission
	protected boolean setupPermissions() {
		// getRegistration returns null when no plugin has registered a Vault Permission provider.
		RegisteredServiceProvider<Permission> rsp = plugin.getServer()
				.getServicesManager().getRegistration(Permission.class);
		// When no provider is found, permission keeps whatever value it had before, so a later
		// call after an earlier success still returns true.
		if (rsp != null) {
			permission = rsp.getProvider();
		}
		// The result is true only when a permission provider has been stored, now or on an earlier
		// call.
		return (permission != null);
	}

	//Setup Vault-Economy
	protected boolean setupEconomy() {
		// Same lookup as setupPermissions, but for the Vault Economy service.
		RegisteredServiceProvider<Economy> rsp = plugin.getServer()
				.getServicesManager().getRegistration(Economy.class);
		if (rsp != null) {
			// When no provider is registered, economy is left as it was instead of being reset to
			// null.
			economy = rsp.getProvider();
		}
		// The result is true only when economy holds a provider.
		return (economy != null);
	}
}
