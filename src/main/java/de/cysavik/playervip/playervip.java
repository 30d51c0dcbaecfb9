/*
 * Runs a Bukkit plugin that grants time-limited membership in permission groups. Each grant is a
 * row in a VIP table in MySQL or SQLite, and one-time codes sit in a gencode table. onEnable reads
 * and migrates the configuration, opens the database, upgrades its schema, registers the join
 * listener and starts a repeating timer that calls CheckVIP. The /vip command generates or imports
 * codes, lets players redeem them, and lets admins or economy purchases write rows directly.
 * Expiry is stored as Unix seconds; once it passes, the timer or the join handler deletes the row
 * and moves the player back to the group saved in ResetGroup, with MySQL taking precedence over
 * SQLite.
 */
package de.cysavik.playervip;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Logger;

import lib.cysavik.sql.MySQL;
import lib.cysavik.sql.SQLite;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Serves as both the plugin's main class and its event listener; onEnable registers this same
 * instance so that onPlayerJoin receives join events.
 */
public class playervip extends JavaPlugin implements Listener {
	private static final Logger log = Bukkit.getLogger();
	/**
	 * Assigned at the start of onEnable; most other methods read it, so none of them may run
	 * before enable has reached that line.
	 */
	static VariablesManager vm;
        /**
         * Created only in mySQLConnection when vm.useMySQL is set and null otherwise, which is why
         * code paths test vm.useMySQL before calling it; the reload branches replace it with a
         * fresh instance.
         */
        private MySQL mysql;
        /**
         * Created only in sqliteConnection, and only when SQLite is enabled and MySQL is not;
         * after a failed open vm.useSQLITE is cleared so the SQLite branches are skipped.
         */
        private SQLite sqlite;
	
        /**
         * Start-up order matters: configuration is read and migrated, the chosen database is
         * opened and its schema upgraded, and only then are the join listener and the repeating
         * expiry timer started, because both query the database.
         */
        @Override
        public void onEnable() {
            // vm must exist before configUpdate, which stores the version read from config.yml in
            // vm.confversion; upgradeDatabase later picks its migration steps from that value.
            vm = new VariablesManager(this);
        
            vm.fc = getConfig();
            // configUpdate runs before loadconfig so that vm.confversion holds the version found
            // on disk, before loadconfig fills missing keys with defaults including
            // ConfigFileVersion 4.
            configUpdate();
            loadconfig();
            
            // readConfiguration has to run before the two connection methods, which build their
            // connections from values read through vm such as the MySQL host, port and
            // credentials.
            vm.setupPermissions();
            vm.setupEconomy();
            vm.readConfiguration();
            mySQLConnection();
            // Runs after mySQLConnection on purpose: it clears vm.useSQLITE whenever MySQL is
            // still enabled, and mySQLConnection clears vm.useMySQL after a failed open, so a
            // failed MySQL connection lets a configured SQLite database take over.
            sqliteConnection();
            // Needs the open connection from the two previous calls; which migration steps run
            // depends on vm.confversion as recorded by configUpdate.
            upgradeDatabase();
            
            // checkUpdates does a blocking network read here on the enable thread; it returns
            // false when the updater is disabled or when any exception occurs.
            if(checkUpdates() == true) {
                    log.info("[PlayerVIP] " + vm.Loading_NewVersion);
            }
            
            // Registers this instance as its own listener, which is what routes PlayerJoinEvent to
            // onPlayerJoin.
            getServer().getPluginManager().registerEvents(this, this);
            
            // The key is read with a default of true, so a config without EnableFeatures.Metrics
            // still starts reporting; an IOException from Metrics only prints a line and enable
            // continues.
            if(getConfig().getBoolean("EnableFeatures.Metrics", true) == true) {
                try {
                        Metrics metrics = new Metrics(this);
                        metrics.start();
                } catch (IOException e) {
                        // Failed to submit the stats :-(
                        System.out.println("[PlayerVIP] " + vm.Loading_MetricsConnectionFailed);
                }
            }
            
            // Started last so that the first CheckVIP run, one interval after enable, finds the
            // database already open.
            ShedulerFunc();
        }
        
        /**
         * Closes whichever connection was in use; the MySQL check also requires isOpen so close is
         * only called on an open connection. The scheduled check is cancelled only when the
         * scheduler reports vm.task as currently running.
         */
        @Override
        public void onDisable(){
            if((vm.useMySQL == true) && mysql.isOpen()){
                mysql.close();
            }
            
            if(vm.useSQLITE) {
                    sqlite.close();
            }   
            
            if(getServer().getScheduler().isCurrentlyRunning(vm.task.getTaskId())){
                    vm.task.cancel();
            }
        }
        
        /**
         * Handles every /vip subcommand in two parallel trees chosen by sender type. Players get
         * permission checks on most subcommands and replies built from configured messages through
         * translateMessage. Any other sender, such as the console, runs the same actions without
         * permission checks and gets log output. Returning false makes Bukkit print the command's
         * usage text, and paths that finish normally reach the final return true. Subcommand names
         * match ignoring case; an unknown one prints the version banner for players but returns
         * false for the console.
         */
        @Override
        public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
            if(sender instanceof Player) {
                Player player = (Player) sender;

                // Only the label vip is handled; any other label that reaches this method returns
                // false at the end of the player branch.
                if(label.equalsIgnoreCase("vip")) {
                    // With no arguments the player sees the version banner; every later branch
                    // reads args[0], so this length check has to come first.
                    if(args.length < 1) {
                            player.sendMessage(ChatColor.GREEN + "########## PlayerVIP ###########");
                            player.sendMessage(ChatColor.GREEN + "##### by exampledev at DevBukkit #####");
                            player.sendMessage(ChatColor.GREEN + "########## Version: " + vm.versionPlugin + " ##########");
                            player.sendMessage(ChatColor.GREEN + "###############################");
                    }else if(args[0].equalsIgnoreCase("help")) {
                            player.sendMessage(translateMessage(vm.PlayerMessage_Command_Help_Line1));
                            player.sendMessage(translateMessage(vm.PlayerMessage_Command_Help_Line2));
                            player.sendMessage(translateMessage(vm.PlayerMessage_Command_Help_Line3));
                            player.sendMessage(translateMessage(vm.PlayerMessage_Command_Help_Line4));
                            player.sendMessage(translateMessage(vm.PlayerMessage_Command_Help_Line5));
                            // The sixth help line is the configured web URL, sent as it is without
                            // colour-code translation.
                            player.sendMessage(vm.webURL);
                            player.sendMessage(translateMessage(vm.PlayerMessage_Command_Help_Line7));
                    }else if(args[0].equalsIgnoreCase("info")) {
                            // Each entry of VIP.Features becomes one chat line, with & colour
                            // codes translated.
                            for (String features : getConfig().getStringList("VIP.Features")) {
                                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', features));
                        }
                    }else if(args[0].equalsIgnoreCase("reload")) {
                            // Reloads config.yml and re-reads all settings. Only the MySQL
                            // connection is rebuilt, so a changed host or changed credentials take
                            // effect; the SQLite connection opened at enable is kept as it is.
                            if(player.hasPermission("playervip.reload")) {
                                    reloadConfig();
                                    vm.readConfiguration();
                                    if(vm.useMySQL == true) {
                                            if(mysql.isOpen()) {
                                                mysql.close();
                                            }
                                            // The old instance is dropped so that mySQLConnection
                                            // builds a new one from the reloaded settings and runs
                                            // the table creation again.
                                            mysql = null;
                                            mySQLConnection();
                                        }
                                    player.sendMessage(vm.PlayerMessage_Command_Reload_Message);
                                    } else {
                                    NoPermission(player);
                                    }
                    }else if(args[0].equalsIgnoreCase("code")) {
                            // Redeeming needs exactly one argument after code, as in /vip code
                            // <code>; the player's own name becomes the VIP row's Player value.
                            String playerName = player.getName();

                            if(args.length == 2) {
                            String code = args[1];

                            try {
                                            // VerifyVIPCode deletes the code from gencode and
                                            // writes the VIP row before returning true. The group
                                            // named in the reply is looked up afterwards by
                                            // getGroupIDbyCode from the VIP row, which by then
                                            // carries this code, so that call must come after the
                                            // redemption.
                                            if(VerifyVIPCode(playerName, code) == true) {
                                                    player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_VIP_getVIP, playerName, getGroupIDbyCode(code)));
                                                    if(vm.enableEconomy == true) {
                                                            // The economy reward, when enabled, is paid once per
                                                            // successful redemption, after the group change.
                                                            vm.economy.depositPlayer(playerName, vm.EconomyReceiveMoney);
                                                            }
                                            }else{
                                                    // On failure the code the player typed is appended
                                                    // to the configured text before colour translation.
                                                    player.sendMessage(translateMessage(vm.PlayerMessage_VIP_InvalidCode + code));
                                            }
                            } catch (IOException e) {
                                            System.out.println("Error: Cant connect to Server!");
                            }
                            return true;
                            } else {
                            player.sendMessage(translateMessage(vm.PlayerMessage_Command_Code_WrongUsage));
                            // Returning false here also makes Bukkit print the command's usage
                            // line after the configured message.
                            return false;
                            }

                    }else if(args[0].equalsIgnoreCase("generate")) {
                            if(player.hasPermission("playervip.generate")) {
                                    // Because && binds tighter than ||, this reads as (MySQL
                                    // enabled and open) or SQLite enabled; a dropped MySQL
                                    // connection therefore gets the no-database reply instead of a
                                    // reconnect attempt.
                                    if((vm.useMySQL == true) && mysql.isOpen() || (vm.useSQLITE == true)) {
                                        // reconnectdb(false) reopens MySQL only when it is closed
                                        // and does nothing for SQLite; its return code is not
                                        // checked here.
                                        reconnectdb(false);
                                        // Accepts generate <group> <days> <count> or generate
                                        // <group> <days>; any other argument count gets the usage
                                        // message.
                                        if(args.length == 4) {
                                                try {
                                                long Time = 0;
                                            
                                                    // Both numbers are parsed inside the same try, so a
                                                    // non-numeric count or day value gives the same
                                                    // not-a-number reply and no code is generated.
                                                    int count = Integer.parseInt(args[3]);
                                                String group = args[1];
                                            
                                                    Time = Long.parseLong(args[2]);
                                                // Days become seconds: 7 days is 7 × 24 × 60 × 60 =
                                                // 604800. The stored value is a duration, not an
                                                // expiry date; redemption later adds it to the
                                                // current time.
                                                Time = Time*24*60*60;

                                                    // Each pass inserts and prints a separate code; a
                                                    // count of zero or less prints nothing.
                                                    for(int i = 0; i < count; ++i) {
                                                        String vipcode = GenerateVIP(String.valueOf(Time), group);
                                                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.GREEN + vipcode);
                                                    }
                                                } catch(NumberFormatException e) {
                                                    player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Generate_NotANumber));
                                                }
                                            }else if(args.length == 3) {
                                                try {
                                                    long Time = Long.parseLong(args[2]);
                                                    String group = args[1];
                                                    Time = Time*24*60*60; 
                                                String vipcode = GenerateVIP(String.valueOf(Time), group);
                                                player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.GREEN + vipcode);
                                                } catch (NumberFormatException e) {
                                                    player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Generate_NotANumber));
                                                }
                                            }else{
                                                player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Generate_WrongUsage));
                                            }

                                    }else{
                                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_NoDatabase));
                                    }
                            } else {
                                NoPermission(player);
                            }
                    }else if(args[0].equalsIgnoreCase("setvip")) {
                            // setvip writes the VIP row directly without a code, marking it with
                            // Code 'SetByAdmin' and SubGroup '0', and then changes the target's
                            // primary group.
                            if(player.hasPermission("playervip.setvip")) {
                                    if(vm.useMySQL || vm.useSQLITE) {
                                    // Expected form: setvip <player> <group> <days>.
                                    if(args.length == 4) {
                                            reconnectdb(false);
                                            // The online Player is kept only to notify the target;
                                            // the database work uses the name from the
                                            // OfflinePlayer, so the target may be offline.
                                            Player vip = Bukkit.getServer().getPlayer(args[1]);
                                    OfflinePlayer off = Bukkit.getOfflinePlayer(args[1]);
                                    boolean online = true;
                            if(vip == null) {
                                online = false;
                                if(off == null) { 
                                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_PlayerNotFound, args[1]));
                                        return true; 
                                    }
                            }
                            long durations = Long.parseLong(args[3]);
                            // The day count is converted to seconds before both uses below: it is
                            // added to an existing expiry, or to the current time for a new row.
                            durations = durations * 24 * 60 * 60;
                            String group = args[2];
                            // Absolute expiry for a new row, in Unix seconds: with now at
                            // 1,000,000 and 2 days it is 1,000,000 + 172,800 = 1,172,800. It is
                            // kept as a string, matching the VARCHAR Expire column.
                            String sec = String.valueOf(durations + (System.currentTimeMillis() / 1000L));
                            try {
                                if(vm.useMySQL) {
                                ResultSet rs;
                                boolean sqlexecute = false;
                                rs = mysql.query("SELECT * FROM VIP WHERE Player='" + off.getName() + "'");
                                // An existing row is extended from its stored Expire, not from
                                // now: a stored 1,100,000 plus 2 days gives 1,272,800. The row
                                // keeps its ResetGroup, so expiry still restores the group the
                                // player had before their first grant.
                                if(rs.next()) {
                                    long LexpireCode = Long.parseLong(rs.getString("Expire"));
                                    LexpireCode = LexpireCode + durations;
                                                        // Group and SubGroup are overwritten, so the expiry
                                                        // check later treats this row as a primary-group
                                                        // grant even if setsub wrote it before.
                                                        mysql.query("UPDATE VIP SET Expire=?, Code='SetByAdmin', GroupID=?, SubGroup='0' WHERE Player=?", LexpireCode, group, off.getName()).close();
                                        sqlexecute = true;
                                    }
                                if(sqlexecute == false) {	
                                    String resetgroup;
                                    // ResetGroup is read before setGroup or the set command below
                                    // changes the player's group, so it records the primary group
                                    // to return to on expiry.
                                    resetgroup = vm.permission.getPrimaryGroup((String)null, off.getName());
                                    mysql.query("INSERT INTO VIP(Player, Expire, Code, GroupID, SubGroup, ResetGroup) VALUES(?, ?, 'SetByAdmin', ?, '0', ?)", off.getName(), sec, group, resetgroup).close();
                                }
                                } else {
                                ResultSet rs;
                            boolean sqlexecute = false;
                            rs = sqlite.query("SELECT * FROM VIP WHERE Player='"+off.getName()+"'");
                            if(rs.next()) {
                                long LexpireCode = Long.parseLong(rs.getString("Expire"));
                                LexpireCode = LexpireCode + durations;
                                    sqlite.query("UPDATE VIP SET Expire=?, Code='SetByAdmin', GroupID=?, SubGroup='0' WHERE Player=?", LexpireCode, group, off.getName()).close();
                                    sqlexecute = true;
                            }
                            if(sqlexecute == false) {	
                                    String resetgroup;
                                resetgroup = vm.permission.getPrimaryGroup((String)null, off.getName());
                                    sqlite.query("INSERT INTO VIP(Player, Expire, Code, GroupID, SubGroup, ResetGroup) VALUES(?, ?, 'SetByAdmin', ?, '0', ?)", off.getName(), sec, group, resetgroup).close();
                                    }
                                }
                                // Only an online target gets the chat notice; the admin is told in
                                // either case.
                                if(online == true) {
                                    vip.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_VIP_getVIP, vip.getName(), group));
                                    }
                                    player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_SetVIP_AdminMessage, off.getName(), group));
                                    // With vm.useVault the group is swapped through the permission
                                    // service, removing the current primary group and adding the
                                    // new one. Otherwise the configured set command runs from the
                                    // console with {PLAYER} and {GROUP} filled in.
                                    if(vm.useVault == true) {
                                        String resetgroup;
                                        resetgroup = vm.permission.getPrimaryGroup((String)null, off.getName());
                                        setGroup(off.getName(), group, resetgroup);
                                        } else {
                                            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), vm.VaultCommandsSet.replace("{PLAYER}", off.getName()).replace("{GROUP}", group));
                                        }
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                            }else{
                            player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_SetVIP_WrongUsage));
                            }
                        }else{
                            player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_NoDatabase));
                            return false;
                            }
                        }else {
                        NoPermission(player);
                        }
                }else if(args[0].equalsIgnoreCase("setsub")) {
                    if(player.hasPermission("playervip.setvip")) {
                        if(vm.useMySQL || vm.useSQLITE) {
                            if(args.length == 4) {
                                // GroupManager is checked before any database access, so nothing
                                // is written when the subgroup command could not be run.
                                if(getServer().getPluginManager().isPluginEnabled("GroupManager") == false) { player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_SetSub_NoPluginFound)); return true; }
                                reconnectdb(false);
                                Player vip = Bukkit.getServer().getPlayer(args[1]);
                            OfflinePlayer off = Bukkit.getOfflinePlayer(args[1]);
                            boolean online = true;
                            if(vip == null) {
                                online = false;
                            if(off == null) {
                                player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_PlayerNotFound, args[1]));
                                return true;
                                }
                            }
                            long durations = Long.parseLong(args[3]);
                            // Same days-to-seconds conversion as setvip, written with long
                            // literals.
                            durations = durations*24L*60L*60L;
                            String group = args[2];
                            String sec = String.valueOf(durations + (System.currentTimeMillis() / 1000L));

                            try {
                                if(vm.useMySQL) {
                            ResultSet rs;
                            boolean sqlexecute = false;
                            rs = mysql.query("SELECT * FROM VIP WHERE Player='"+off.getName()+"'");
                            if(rs.next()) {
                                long LexpireCode = Long.parseLong(rs.getString("Expire"));
                                LexpireCode = LexpireCode + durations;
                                mysql.query("UPDATE VIP SET Expire=?, Code='SetByAdmin', GroupID=?, SubGroup='1' WHERE Player=?", LexpireCode, group, off.getName()).close();
                                sqlexecute = true;
                            }
                            if(sqlexecute == false) {	
                                String resetgroup;
                                resetgroup = vm.permission.getPrimaryGroup((String)null, off.getName());
                                mysql.query("INSERT INTO VIP(Player, Expire, Code, GroupID, SubGroup, ResetGroup) VALUES(?, ?, 'SetByAdmin', ?, '1', ?)", off.getName(), sec, group, resetgroup).close();
                                }
                            } else {
                                ResultSet rs;
                            boolean sqlexecute = false;
                            rs = sqlite.query("SELECT * FROM VIP WHERE Player='"+off.getName()+"'");
                            if(rs.next()) {
                                long LexpireCode = Long.parseLong(rs.getString("Expire"));
                                LexpireCode = LexpireCode + durations;
                                sqlite.query("UPDATE VIP SET Expire=?, Code='SetByAdmin', GroupID=?, SubGroup='1' WHERE Player=?", LexpireCode, group, off.getName()).close();
                                sqlexecute = true;
                            }
                            if(sqlexecute == false) {	
                                String resetgroup;
                                resetgroup = vm.permission.getPrimaryGroup((String)null, off.getName());
                                sqlite.query("INSERT INTO VIP(Player, Expire, Code, GroupID, SubGroup, ResetGroup) VALUES(?, ?, 'SetByAdmin', ?, '1', ?)", off.getName(), sec, group, resetgroup).close();
                                }
                            }
                                // The notice to the target is a fixed English text, unlike the
                                // configured message used by setvip.
                                if(online == true) vip.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + "You are now " + group + ".");
                                player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_SetVIP_AdminMessage, off.getName(), group));
                                // The console command comes from a fixed template, independent of
                                // the Vault.Command settings.
                                Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "manuaddsub {PLAYER} {GROUP}".replace("{PLAYER}", off.getName()).replace("{GROUP}", group));
                                } catch (SQLException e) {
                                e.printStackTrace();
                                }
                                } else { player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_SetSub_WrongUsage)); }
                                } else { player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_NoDatabase)); return false; }
                        } else { NoPermission(player); }
                }
                else if(args[0].equalsIgnoreCase("status")) {
                                            // Shows the expiry date and remaining time of a VIP
                                            // row: the sender's own, or any player's when a name
                                            // is given.
                                            if(player.hasPermission("playervip.status")) {
                                                    if(vm.useMySQL || vm.useSQLITE) { 
                                                        reconnectdb(false);
                                                    String playerName = "";
                   if(args.length == 1) {
                       playerName = player.getName();
                       }
                       else{
                    OfflinePlayer offline = getServer().getOfflinePlayer(args[1]);
                    
                    if(offline == null) { player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_PlayerNotFound, args[1])); return true; }
                    
                    playerName = offline.getName();
                       }

                       ResultSet rs;

                    long now = System.currentTimeMillis();
                    now /= 1000;
                    // Stays 0 when no row exists; a purged row also holds Expire 0, so both give
                    // the not-VIP reply below.
                    long expireCode = 0;

                    if(vm.useMySQL) {
                            try {
                                // On an SQL error the MySQL branch only prints the trace and
                                // carries on with expireCode 0, while the SQLite branch below
                                // tells the player and stops.
                                rs = mysql.query("SELECT * FROM VIP WHERE Player='" + playerName + "'");
                                if(rs.next()) {
                                    expireCode = rs.getLong("Expire");
                                    rs.close();
                                        }
                                } catch (SQLException e) {
                                e.printStackTrace();
                               }
                        } else {
                            try {
                                rs = sqlite.query("SELECT * FROM VIP WHERE Player='" + playerName + "'");
                                if(rs.next()) {
                                    expireCode = rs.getLong("Expire");
                                rs.close();
                                }
                            } catch (SQLException e) {
                            e.printStackTrace();
                            player.sendMessage(ChatColor.RED + "[PlayerVIP] An Error occured while executing this command.");
                            return true;
                           }
                        }

                    if(expireCode == 0) { 
                            player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Status_NoVIP, playerName)); 
                            return true;
                        }

                        // Remaining seconds until expiry. A row whose time has passed but which no
                        // check has removed yet gives a negative value, which getTime shows as
                        // seconds only: -30 becomes 0 Days, 0 Hours, 0 Minutes, -30 Seconds.
                        String time = getTime(expireCode - now);
                    // Expire is in seconds, while Date takes milliseconds.
                    Date expire = new Date(expireCode * 1000);
                    // Uses the default pattern of the default locale, with the time zone forced to
                    // GMT to match the GMT+0 suffix in the message.
                    SimpleDateFormat statusFormat = new SimpleDateFormat();
                    statusFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                        String expireServerGMT = statusFormat.format(expire);
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Status_ExpireDate) + expireServerGMT + " GMT+0");
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Status_ExpireIn) + time);
                    }else{
                    player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_NoDatabase));
                }
            }else{
                NoPermission(player);
            }
        }else if(args[0].equalsIgnoreCase("buy")) {
            // buy grants the fixed group VIP for a number of days paid from the player's economy
            // balance; it needs economy enabled and a database in use.
            if(player.hasPermission("playervip.buyvip")) {
                if(vm.enableEconomy == true && (vm.useMySQL || vm.useSQLITE)) {
                    if(args.length == 2) {
                        long now = System.currentTimeMillis();
                    now /= 1000;
                     int days = 0;
                    
                    try {
                        days = Integer.parseInt(args[1]);
                        } catch(NumberFormatException e) {
                            player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.GREEN + args[1] + " is not a valid Number!");
                            return true;
                            }
                    
                    // Price per day times days: 30 days at a BuyPrice of 100.0 costs 3000.0.
                    double cost = days * vm.EconomyBuyPrice;
                    // The balance is only checked here. The money is withdrawn after the database
                    // write, and an SQLException returns before the withdrawal, so a failed write
                    // costs nothing.
                    if(vm.economy.getBalance(player.getName()) >= cost) {
                        if(vm.useMySQL) {
                            reconnectdb(false);
                            try {
                                ResultSet rs;
                            boolean execute = true;
                            rs = mysql.query("SELECT * FROM VIP WHERE Player='"+player.getName()+"'");
                            if(rs.next()){
                                long ExpireTime = Long.parseLong(rs.getString("Expire"));
                                // Remaining time is carried over as now + days × 86400 + max(0,
                                // Expire − now). With 5 days left and 10 bought, the new expiry is
                                // 15 days from now; a lapsed row counts from now and gives 10
                                // days.
                                ExpireTime = now + (days*24*60*60) + Math.max(0, ExpireTime - now);
                                // Only Expire and SubGroup change; GroupID and ResetGroup keep the
                                // values from when the row was created.
                                mysql.query("UPDATE VIP SET Expire="+"'"+ExpireTime+"', SubGroup='0' WHERE Player='"+player.getName()+"'").close();
                                execute = false;
                            }
                        if(execute) {
                            long ExpireTime = now + (days*24*60*60);
                        String group = vm.permission.getPrimaryGroup((String)null, player.getName());
                        // A new row records Code 'BuyCommand', group 'VIP', and the player's
                        // current primary group as ResetGroup.
                        mysql.query("INSERT INTO VIP(Player, Expire, Code, GroupID, SubGroup, ResetGroup) VALUES('"+player.getName()+"', '"+ExpireTime+"', 'BuyCommand', 'VIP', '0', '"+group+"')").close();
                                    }
                                } catch(SQLException e) {
                            e.printStackTrace();
                            player.sendMessage(ChatColor.RED + "[PlayerVIP] An Error occured while executing this command.");
                            return true;
                            }
                        } else {
                            reconnectdb(false);
                        try {
                            ResultSet rs;
                            boolean execute = true;
                            rs = sqlite.query("SELECT * FROM VIP WHERE Player='"+player.getName()+"'");
                            if(rs.next()){
                                long ExpireTime = Long.parseLong(rs.getString("Expire"));
                                ExpireTime = now + (days*24*60*60) + Math.max(0, ExpireTime - now);
                                sqlite.query("UPDATE VIP SET Expire="+"'"+ExpireTime+"', SubGroup='0' WHERE Player='"+player.getName()+"'").close();
                                execute = false;
                            }
                        if(execute) {
                            long ExpireTime = now + (days*24*60*60);
                        String group = vm.permission.getPrimaryGroup((String)null, player.getName());
                        sqlite.query("INSERT INTO VIP(Player, Expire, Code, GroupID, SubGroup, ResetGroup) VALUES('"+player.getName()+"', '"+ExpireTime+"', 'BuyCommand', 'VIP', '0', '"+group+"')").close();
                                    }
                                } catch(SQLException e) {
                            e.printStackTrace();
                            player.sendMessage(ChatColor.RED + "[PlayerVIP] An Error occured while executing this command.");
                            return true;
                            }
                        }
                            // The withdrawal is reached only after the row was written without an
                            // SQL error.
                            vm.economy.withdrawPlayer(player.getName(), cost);

                            if(vm.useVault) {
                                String group = vm.permission.getPrimaryGroup((String)null, player.getName());
                                // The primary group read just before is the one removed when VIP
                                // is added.
                                setGroup(player.getName(), "VIP", group);
                            } else {
                                Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), vm.VaultCommandsSet.replace("{PLAYER}", player.getName()).replace("{GROUP}", "VIP"));
                                }
                            player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_VIP_getVIP, player.getName(), "VIP"));
                            } else {
                                player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Buy_NoMoney));
                                }
                        } else {
                        player.sendMessage(translateMessage(vm.PlayerMessage_Command_Buy_InvalidArguments));
                        }
                    } else {
                    player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Buy_Disabled));
                    return false;
                    }
                } else {
                NoPermission(player);
            }
        }else if(args[0].equalsIgnoreCase("import")) {
            if(player.hasPermission("playervip.import")) {
                    if(args.length == 2) {
                             // The file name must be given without an extension; any argument
                             // containing .txt is rejected with the usage text, and .txt is
                             // appended below.
                             if(args[1].contains(".txt")) {
                            player.sendMessage(translateMessage(vm.PlayerMessage_Command_Import_WrongUsage));
                            return true;
                            }

                        // The path is relative to the server's working directory; importTXT reads
                        // from the same place.
                        File file = new File("./plugins/PlayerVIP/"+args[1]+".txt");
                            if(file.exists()) {
                            if(importTXT(args[1])) {
                                player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Import_Success));
                            } else { player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Import_Fail)); }

                        }else{
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Import_FileNotFound));
                        }
                    }else{
                    player.sendMessage(translateMessage(vm.PlayerMessage_Command_Import_WrongUsage));
                }
               }else{
                NoPermission(player);
                return false;
            }
            }else if(args[0].equalsIgnoreCase("update")) {

            if(player.hasPermission("playervip.update")) {
                    if(checkUpdates() == true) {
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Update_NewVersion));
                        } else { player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Update_NoNewVersion)); }
                    }else{
                    NoPermission(player);
                }
            }
            else if(args[0].equalsIgnoreCase("commands") || args[0].equalsIgnoreCase("command")) {
                if(player.hasPermission("playervip.showcommands")) {
                    // Static help text that is not derived from the branches above, so it must be
                    // edited by hand whenever a subcommand changes.
                    String[] commandList = { "&2/vip help &4- Information about VIP", 
                                           "&2/vip info &4- Features of VIP on your Server", 
                                           "&2/vip reload &4- Reload Configurationfile",
                                           "&2/vip generate <GroupName> <Time> [Number] &4- Generate VIP-Code(s)",
                                           "&2/vip setvip <Player> <GroupName> <Time> &4- Set Member to VIP directly",
                                           "&2/vip status [Player] &4- Check VIP Status (For remaining Time of VIP)",
                                           "&2/vip buy <Time> &4- Buy VIP through Economy",
                                               "&2/vip import <File> &4- Import a Textfile of Codes into PlayerVIP",
                                               "&2/vip update &4- Check for Updates",
                                               "&2/vip reconnect &4- Force a reconnect to Database manually",
                                               "&2/vip setsub <Player> <GroupName> &4- Set VIP as SubGroup (GroupManager only)",
                                               "&2/vip purge <Player> &4- Purge VIP",
                                               "&2/vip list <Page> &4- List all VIPs"};
                           player.sendMessage(ChatColor.GREEN + "#####" + ChatColor.RED + " PlayerVIP Commands " + ChatColor.GREEN + "#####");
                           for (String commands : commandList) {
                                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', commands));
                           }
                           player.sendMessage(ChatColor.GREEN + "############################");
                        }else{
                    NoPermission(player);
                    }
                }else if(args[0].equalsIgnoreCase("reconnect")) {
                    if(player.hasPermission("playervip.reconnect")) {
                        // Forced reconnect: 1 means a usable connection afterwards, 2 means MySQL
                        // failed to reopen, and any other value means no database needs a
                        // reconnect.
                        int result = reconnectdb(true);
                        
                        if(result == 1) player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Reconnect_Success));
                        else if(result == 2) player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Reconnect_Failed));
                        else player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Reconnect_NotAvailable));
                        } else { NoPermission(player); }
                }
                else if(args[0].equalsIgnoreCase("purge")) {
                    // purge does not delete the row; it sets Expire to 0, so the next timer or
                    // join check sees an expired row, deletes it and restores the player's group.
                    if(player.hasPermission("playervip.purge")) {
                            if(args.length != 2) {
                            player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Purge_WrongUsage));
                        } else {
                            OfflinePlayer offline = Bukkit.getOfflinePlayer(args[1]);
                            if(offline == null) {
                                player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_PlayerNotFound, args[1]));
                                return true;
                            }
                            
                            // The two database blocks are tested separately rather than with else;
                            // sqliteConnection clears vm.useSQLITE at enable while MySQL is in
                            // use.
                            if(vm.useMySQL == true) {
                                try {
                                    if(mysql.query("SELECT id FROM VIP WHERE Player='"+offline.getName()+"'").next()) {
                                        mysql.query("UPDATE VIP SET Expire='0' WHERE Player='"+offline.getName()+"'");
                                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Purge_Success, offline.getName()));
                                    } else {
                                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Status_NoVIP, offline.getName()));
                                    }
                                    
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                            if(vm.useSQLITE) {
                                try {
                                    if(sqlite.query("SELECT id FROM VIP WHERE Player='"+offline.getName()+"';").next()) {
                                        sqlite.query("UPDATE VIP SET Expire='0' WHERE Player='"+offline.getName()+"';");
                                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Purge_Success, offline.getName()));
                                    } else {
                                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Status_NoVIP, offline.getName()));
                                    }
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                    }
                                }
                            }
                        return true;
                    } else {
                    NoPermission(player);
                    return true;
                    }
                } else if(args[0].equalsIgnoreCase("list")) {
                    // Lists every VIP row, ten per page, with expiry date and remaining time.
                    if(player.hasPermission("playervip.list")) {
                        List<String> list = new ArrayList<String>();
                    String data = "";
                    int exp = 0;
                    
                    if(vm.useMySQL) {
                        try {
                            ResultSet rs = mysql.query("SELECT * FROM VIP");
                            while(rs.next()) {
                                data = rs.getString("Player");
                                    // Expire is read as an int and kept in Player:Expire strings,
                                    // which are split apart again when printed.
                                    exp = rs.getInt("Expire");
                                    list.add(data+":"+exp);
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                    } else if(vm.useSQLITE) {
                        try {
                            ResultSet rs = sqlite.query("SELECT * FROM VIP");
                            while(rs.next()) {
                                data = rs.getString("Player");
                                exp = rs.getInt("Expire");
                                list.add(data+":"+exp);
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        } else { return false; }
                    
                    // The page defaults to 1; a second argument selects another page.
                    int page = 1;
                    
                    if(args.length == 2) {
                        page = Integer.parseInt(args[1]);
                    }
                    
                    // 1-based first and last entry of the requested page
                    int start = (page - 1) * 10 + 1;
                    int end = start + 9;
                    // The page count rounds up: 23 rows give ceil(2.3) = 3.
                    double pages = Math.ceil(((double)list.size()) / 10);

                    // A page past the end shows the last ten rows instead: with 23 rows, page 5
                    // gives start 41, reset to 14, and end 50, clamped to 23. Short lists would
                    // give a start below 1, which the next line raises to 1. An empty list ends
                    // with start 1 and end 0, so nothing is printed.
                    if(start > list.size()) start = list.size() - 9;
                    if(start < 1) start = 1;
                    if(end > list.size()) end = list.size();
                    
                    player.sendMessage(ChatColor.GREEN + "=================== VIP LIST " + page + "/" + (int)pages);

                    for(int i = start; i <= end; ++i) {
                        // Entries are counted from 1 here, hence the i-1 index.
                        String[] content = list.get(i-1).split(":");
                        
                        String playerName = content[0];
                        int expire = Integer.parseInt(content[1]);
                        Date expireDate = new Date(expire * 1000L);
                        SimpleDateFormat format = new SimpleDateFormat();
                            format.setTimeZone(TimeZone.getTimeZone("GMT"));
                            String expireServerGMT = format.format(expireDate);

                        // Remaining seconds, computed in int arithmetic from the current Unix
                        // time.
                        String time = getTime(expire - (int)(System.currentTimeMillis() / 1000L));

                        player.sendMessage(playerName + ": Expire Date: " + expireServerGMT + " - Expire in: " + time);
                        }
                    player.sendMessage(ChatColor.GREEN + "===============================");
                    return true;
                    } else { NoPermission(player); return true; }
                }else{
                    player.sendMessage(ChatColor.GREEN + "########## PlayerVIP ###########");
                    player.sendMessage(ChatColor.GREEN + "##### by exampledev at DevBukkit #####");
                    player.sendMessage(ChatColor.GREEN + "########## Version: " + vm.versionPlugin + " ##########");
                    player.sendMessage(ChatColor.GREEN + "###############################");
                }
            } else {
                return false;
            }
        }else if(label.equalsIgnoreCase("vip")){
            if(args.length == 0) {
                log.info("########## PlayerVIP ###########");
                log.info("##### by exampledev at DevBukkit #####");
                log.info("########## Version: " + vm.versionPlugin + " ##########");
                log.info("###############################");
                } 
            else if(args[0].equalsIgnoreCase("reload")) {
                // saveConfig first writes the in-memory settings to config.yml, reloadConfig reads
                // that file back, and the second save writes the reloaded state.
                saveConfig();
                    reloadConfig();
                    saveConfig();
                vm.readConfiguration();
                if(vm.useMySQL == true) {
                    if(mysql.isOpen()) {
                        mysql.close();
                    }
                    mysql = null;
                    mySQLConnection();
                    }
                log.info("Configuration reloaded!");
            }else if(args[0].equalsIgnoreCase("generate")) {
                // Same precedence as in the player branch: (MySQL enabled and open) or SQLite
                // enabled.
                if((vm.useMySQL == true) && mysql.isOpen() || (vm.useSQLITE == true)) {
                    reconnectdb(false);
                    if(args.length == 4) {
                        try {
                        long Time = 0;

                            int count = Integer.parseInt(args[3]);
                            String group = args[1];

                            Time = Long.parseLong(args[2]);
                        Time = Time*24*60*60;

                            for(int i = 0; i < count; ++i) {
                                String vipcode = GenerateVIP(String.valueOf(Time), group);
                                log.info("[PlayerVIP] " + vipcode);
                            }
                        } catch(NumberFormatException e) {
                            log.info("[PlayerVIP] Please use a number. vip generate <TIME> <GroupID> <NUMBER>");
                        }
                    }else if(args.length == 3) {
                        try {
                            long Time = Long.parseLong(args[2]);
                            String group = args[1];
                            Time = Time*24*60*60; 
                        String vipcode = GenerateVIP(String.valueOf(Time), group);
                        log.info("[PlayerVIP] " + vipcode);
                        } catch (NumberFormatException e) {
                            log.info("[PlayerVIP] Please use a number. vip generate <Time> <GroupID>");
                        }
                    }else{
                    log.info("[PlayerVIP] Please use 'vip generate <GroupID|GroupName> <TIME>' or 'vip generate <GroupID|GroupName> <TIME> <NUMBER>'");
                    }

                }else {
                    log.info("[PlayerVIP] This Command required MySQL or SQLite");
                }
            }else if(args[0].equalsIgnoreCase("setvip")) {
                // The console setvip runs the same database writes and group change as the player
                // version, reporting to the log instead of to an admin.
                if(vm.useMySQL || vm.useSQLITE){
                    if(args.length == 4) {
                        reconnectdb(false);
                        Player vip = Bukkit.getServer().getPlayer(args[1]);
                        OfflinePlayer off = Bukkit.getOfflinePlayer(args[1]);
                        boolean online = true;
                        if(vip == null) {
                            online = false;
                            if(off == null) { 
                                log.info("[PlayerVIP] Player "+args[1]+" does not exist!");
                                return true; 
                            }
                        }

                        long durations = Long.parseLong(args[3]);
                        durations = durations * 24 * 60 * 60;
                        String group = args[2];
                        String sec = String.valueOf(durations + (System.currentTimeMillis() / 1000L));
                        try {
                            if(vm.useMySQL) {
                                ResultSet rs;
                                boolean sqlexecute = false;
                                rs = mysql.query("SELECT * FROM VIP WHERE Player='"+off.getName()+"'");
                                if(rs.next()) {
                                    long LexpireCode = Long.parseLong(rs.getString("Expire"));
                                    LexpireCode = LexpireCode + durations;
                                    mysql.query("UPDATE VIP SET Expire=?, Code='SetByAdmin', GroupID=?, SubGroup='0' WHERE Player=?", LexpireCode, group, off.getName()).close();
                                    sqlexecute = true;
                                }
                            if(sqlexecute == false) {	
                                String resetgroup;
                                resetgroup = vm.permission.getPrimaryGroup((String)null, off.getName());
                                mysql.query("INSERT INTO VIP(Player, Expire, Code, GroupID, SubGroup, ResetGroup) VALUES(?, ?, 'SetByAdmin', ?, '0', ?)", off.getName(), sec, group, resetgroup).close();
                                }
                            } else {
                                ResultSet rs;
                            boolean sqlexecute = false;
                            rs = sqlite.query("SELECT * FROM VIP WHERE Player='"+off.getName()+"'");
                            if(rs.next()) {
                                long LexpireCode = Long.parseLong(rs.getString("Expire"));
                                LexpireCode = LexpireCode + durations;
                                sqlite.query("UPDATE VIP SET Expire=?, Code='SetByAdmin', GroupID=?, SubGroup='0' WHERE Player=?", LexpireCode, group, off.getName()).close();
                                sqlexecute = true;
                            }
                            if(sqlexecute == false) {	
                                String resetgroup;
                                resetgroup = vm.permission.getPrimaryGroup((String)null, off.getName());
                                sqlite.query("INSERT INTO VIP(Player, Expire, Code, GroupID, SubGroup, ResetGroup) VALUES(?, ?, 'SetByAdmin', ?, '0', ?)", off.getName(), sec, group, resetgroup).close();
                                }
                            }
                            if(online == true) vip.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + "You are now " + group + ".");
                            log.info("[PlayerVIP] "+off.getName()+" is " + group + " now");
                            if(vm.useVault == true) {
                                String resetgroup;
                                resetgroup = vm.permission.getPrimaryGroup((String)null, off.getName());
                                setGroup(off.getName(), group, resetgroup);
                                } else {
                                    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), vm.VaultCommandsSet.replace("{PLAYER}", off.getName()).replace("{GROUP}", group));
                                }
                            } catch (SQLException e) {
                            e.printStackTrace();
                            }
                    }else{
                        log.info("[PlayerVIP] Please use vip setvip <Player> <GroupID|GroupName> <Time> (Time specified in days)");
                    }
                }else{
                    log.info("[PlayerVIP] MySQL or SQLite is required for this command!");
                }
            }else if(args[0].equalsIgnoreCase("setsub")) {
                if(vm.useMySQL || vm.useSQLITE){
                    if(args.length == 4) {
                        // The console setsub also checks GroupManager first, so no row is written
                        // when manuaddsub could not run.
                        if(getServer().getPluginManager().isPluginEnabled("GroupManager") == false) { log.info("GroupManager required!"); return true; }
                        reconnectdb(false);
                        Player vip = Bukkit.getServer().getPlayer(args[1]);
                        OfflinePlayer off = Bukkit.getOfflinePlayer(args[1]);
                        boolean online = true;
                        if(vip == null) {
                            online = false;
                            if(off == null) {
                                log.info("[PlayerVIP] Player "+args[1]+" does not exist!");
                                return true;
                            }
                        }

                        long durations = Long.parseLong(args[3]);
                        durations = durations*24L*60L*60L;

                        String group = args[2];
                        String sec = String.valueOf(durations + (System.currentTimeMillis() / 1000L));

                        try {
                            if(vm.useMySQL) {
                                ResultSet rs;
                                boolean sqlexecute = false;
                                rs = mysql.query("SELECT * FROM VIP WHERE Player='"+off.getName()+"'");
                                if(rs.next()) {
                                    long LexpireCode = Long.parseLong(rs.getString("Expire"));
                                    LexpireCode = LexpireCode + durations;
                                    mysql.query("UPDATE VIP SET Expire=?, Code='SetByAdmin', GroupID=?, SubGroup='1' WHERE Player=?", LexpireCode, group, off.getName()).close();
                                    sqlexecute = true;
                                }
                                if(sqlexecute == false) {	
                                    String resetgroup;
                                    resetgroup = vm.permission.getPrimaryGroup((String)null, off.getName());
                                    mysql.query("INSERT INTO VIP(Player, Expire, Code, GroupID, SubGroup, ResetGroup) VALUES(?, ?, 'SetByAdmin', ?, '1', ?)", off.getName(), sec, group, resetgroup).close();
                                }
                            } else {
                                ResultSet rs;
                                boolean sqlexecute = false;
                                rs = sqlite.query("SELECT * FROM VIP WHERE Player='"+off.getName()+"'");
                                if(rs.next()) {
                                    long LexpireCode = Long.parseLong(rs.getString("Expire"));
                                    LexpireCode = LexpireCode + durations;
                                    sqlite.query("UPDATE VIP SET Expire=?, Code='SetByAdmin', GroupID=?, SubGroup='1' WHERE Player=?", LexpireCode, group, off.getName()).close();
                                    sqlexecute = true;
                                }
                                if(sqlexecute == false) {	
                                    String resetgroup;
                                    resetgroup = vm.permission.getPrimaryGroup((String)null, off.getName());
                                    sqlite.query("INSERT INTO VIP(Player, Expire, Code, GroupID, SubGroup, ResetGroup) VALUES(?, ?, 'SetByAdmin', ?, '1', ?)", off.getName(), sec, group, resetgroup).close();
                                }
                            }
                            if(online == true) vip.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + "You are now " + group + ".");
                            log.info("[PlayerVIP] "+off.getName()+" is " + group + " now");
                            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "manuaddsub {PLAYER} {GROUP}".replace("{PLAYER}", off.getName()).replace("{GROUP}", group));
                            } catch (SQLException e) {
                        
                            e.printStackTrace();
                            }
                        } else { log.info("[PlayerVIP] Please use vip setsub <Player> <GroupID|GroupName> <Time> (Time specified in days)"); }
                        } else { log.info("[PlayerVIP] MySQL or SQLite is required for this command!"); }
            }else if(args[0].equalsIgnoreCase("status")) {
            // Unlike the player version, the console has to name a player; without one it returns
            // false so Bukkit prints the usage.
            if(vm.useMySQL || vm.useSQLITE) { 
            reconnectdb(false);
            String playerName = "";

            if(args.length < 2) return false;
            OfflinePlayer offline = getServer().getOfflinePlayer(args[1]);

            if(offline == null) { log.info("[PlayerVIP] The Player " + args[1] + " does not exist!"); return true; }
            playerName = offline.getName();

            ResultSet rs;

            long now = System.currentTimeMillis();
            now /= 1000;
            long expireCode = 0;

            if(vm.useMySQL) {
                try {
                    rs = mysql.query("SELECT * FROM VIP WHERE Player='" + playerName + "'");
                if(rs.next()) {
                    expireCode = rs.getLong("Expire");
                    rs.close();
                    }
                } catch (SQLException e) {
                e.printStackTrace();
                }
            } else {
                try {
                    rs = sqlite.query("SELECT * FROM VIP WHERE Player='" + playerName + "'");
                    if(rs.next()) {
                    expireCode = rs.getLong("Expire");
                    rs.close();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    return true;
                }
            }

            // Both a missing row and a purged row with Expire 0 end here.
            if(expireCode == 0) { log.info("[PlayerVIP] Player is not in a VIP-Group"); return true; }

            String time = getTime(expireCode - now);
            Date expire = new Date(expireCode * 1000);
            SimpleDateFormat statusConsoleFormat = new SimpleDateFormat();
            statusConsoleFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            String expireServerGMT = statusConsoleFormat.format(expire);
            log.info("[PlayerVIP] Expiredate: " + expireServerGMT + " GMT+0");
            log.info("[PlayerVIP] Expire in: " + time);
            }else{
            log.info("[PlayerVIP] This Command required MySQL or SQLite!");
            }
        }else if(args[0].equalsIgnoreCase("import")) {
            if(args.length == 2) {
                if(args[1].contains(".txt")) {
                    log.info("Correct Usage: /vip import TEXTFILE. TEXTFILE must be a .txt File. Only enter Filename without Extension!");
                    return true;
                }

            File file = new File("./plugins/PlayerVIP/"+args[1]+".txt");
            if(file.exists()) {
                if(importTXT(args[1])) {
                log.info("[PlayerVIP] Codes imported successfully");
                } else { log.info("[PlayerVIP] Codes import failed"); }
            }else{
                log.info("[PlayerVIP] File not found!");
                }
            }else{
                log.info("Correct Usage: /vip import TEXTFILE. TEXTFILE must be a .txt File. Only enter Filename without Extension!");
            }
        }else if(args[0].equalsIgnoreCase("update")) {
            if(checkUpdates() == true) {
                log.info("[PlayerVIP] New Version is available");
                }else{
                log.info("[PlayerVIP] No new Version found!");
            }
            }else if(args[0].equalsIgnoreCase("reconnect")) {
                // Same result codes as in the player branch; the messages carry ChatColor codes
                // even though they go to the log.
                int result = reconnectdb(true);

            if(result == 1) {
                log.info(ChatColor.RED + "[PlayerVIP] Reconnect successfully");
            }else if(result == 2) {
                log.info(ChatColor.RED + "[PlayerVIP] Reconnect failed");
            }else{
                log.info(ChatColor.RED + "[PlayerVIP] Reconnect not required or supported!");
                }
            }else if(args[0].equalsIgnoreCase("purge")) {
                // Console purge: the same Expire-to-0 marking as the player version, left for the
                // next check to act on.
                if(args.length != 2) {
                log.info(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + "Correct Usage: /vip purge <Player>");
            } else {
                OfflinePlayer offline = Bukkit.getOfflinePlayer(args[1]);
                if(offline == null) {
                    log.info(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + "Player not Found: "+args[1]);
                    return true;
                }
            
                if(vm.useMySQL) {
                    try {
                        if(mysql.query("SELECT id FROM VIP WHERE Player='"+offline.getName()+"'").next()) {
                            mysql.query("UPDATE VIP SET Expire='0' WHERE Player='"+offline.getName()+"'");
                            log.info(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + "Purged VIP for Player " + offline.getName() + ". Please wait for next VIP-Check");
                        } else {
                            log.info(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + "Player is not in a VIP-Group");
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                        }
                }
                if(vm.useSQLITE) {
                    try {
                        if(sqlite.query("SELECT id FROM VIP WHERE Player='"+offline.getName()+"';").next()) {
                            sqlite.query("UPDATE VIP SET Expire='0' WHERE Player='"+offline.getName()+"';");
                            log.info(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + "Purged VIP for Player " + offline.getName() + ". Please wait for next VIP-Check");
                        } else {
                            log.info(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + "Player is not in a VIP-Group");
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }else{
                return false;
            }
        }else{
            return false;
        }
        // Branches that finish without their own return end here and report the command as
        // handled.
        return true;
    }
    
    /**
     * Returns 1 when a usable connection exists afterwards, 2 when MySQL could not be reopened and
     * 3 otherwise. With force, MySQL is closed and reopened even if open, and SQLite always counts
     * as ready. Without force, MySQL is reopened only when closed; an already open MySQL
     * connection falls through to 3 because the SQLite test is an else. Only the two reconnect
     * branches read the result.
     */
    private int reconnectdb(boolean force) {
        if(force) {
            if(vm.useMySQL == true) {
            mysql.close();
            mysql.open();
            
            if(mysql.isOpen()){
                return 1;
                } else { return 2; }
            } else if(vm.useSQLITE) {
            return 1;
            }
        }

        if(vm.useMySQL){
            if(mysql.isOpen() == false){
                mysql.close();
                mysql.open();

                if(mysql.isOpen() == true) { return 1; }else{ return 2; }
            }
        }else if(vm.useSQLITE){
            return 1;
        }
        
        return 3;
    }
    
    /**
     * Builds a random code and stores it in gencode with its duration in seconds and its group.
     * The loop makes 19 characters with dashes at positions 4, 9 and 14, giving four groups of
     * four drawn from the 62 letters and digits, like abcd-EFGH-1234-wxyz. On an SQL error the
     * returned text is an error message, which callers print in place of a code.
     */
    private String GenerateVIP(String duration, String group) {
        String characters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        String Pass = "";
        SecureRandom random = new SecureRandom();
        
        for(int i = 0; i < 19; ++i) {
            if(i == 4 || i == 9 || i == 14) {
                Pass = Pass+"-";
                } else {
                // Each character is an independent pick of an index from 0 to 61.
                String part = String.valueOf(characters.charAt(random.nextInt(characters.length())));
                Pass = Pass+part;
                }
            }
        try {
            if(vm.useMySQL) {
                reconnectdb(false);
                mysql.query("INSERT INTO gencode(Code, duration, GroupID) VALUES(?, ?, ?)", Pass, duration, group).close();
                } else {
                reconnectdb(false);
                sqlite.query("INSERT INTO gencode(Code, duration, GroupID) VALUES(?, ?, ?);", Pass, duration, group).close();
                }
            return Pass;
        }catch(SQLException e) {
            e.printStackTrace();
            return "Code can't generated...";
        }
    }
            
    /**
     * Registers a default for each known key; copyDefaults(true) and saveConfig then write any key
     * missing from config.yml into the file while keeping values already set.
     */
    private void loadconfig() {
        getConfig().addDefault("ConfigFileVersion", 4);
        getConfig().addDefault("GlobalOptions.Interval", 60);
        getConfig().addDefault("GlobalOptions.WebURL", "localhost/buyvip/");
        getConfig().addDefault("GlobalOptions.Language", "en");
        getConfig().addDefault("EnableFeatures.MySQL", false);
        getConfig().addDefault("EnableFeatures.SQLite", false);
        getConfig().addDefault("EnableFeatures.Log", true);
        getConfig().addDefault("EnableFeatures.Metrics", true);
        getConfig().addDefault("EnableFeatures.PlayerJoinCheck", false);
        getConfig().addDefault("EnableFeatures.Updater", true);
        getConfig().addDefault("EnableFeatures.VIPEconomy", false);
        getConfig().addDefault("VIP.Command.Enable", false);
        getConfig().addDefault("VIP.Command.Commands", "");
        getConfig().addDefault("VIP.EConomy.BuyPrice", 100.00);
        getConfig().addDefault("VIP.EConomy.ReceiveMoney", 100.00);
        getConfig().addDefault("VIP.Features", "");
        getConfig().addDefault("MySQL.Host", "localhost");
        getConfig().addDefault("MySQL.Username", "");
        getConfig().addDefault("MySQL.Password", "");
        getConfig().addDefault("MySQL.Database", "");
        getConfig().addDefault("MySQL.Port", 3306);
        getConfig().addDefault("Vault.VaultGroupManage", true);
        getConfig().addDefault("Vault.Command.Set", "");
        getConfig().addDefault("Vault.Command.Reset", "");
        
        getConfig().options().copyDefaults(true);
        saveConfig();
    }

    /**
     * Records the stored ConfigFileVersion in vm.confversion, defaulting to 1 when the key is
     * missing, for upgradeDatabase. A version below 2 means the file is deleted and rebuilt from
     * loadconfig's defaults, after which the version is set to 2 and saved.
     */
    private void configUpdate() {
        vm.confversion = getConfig().getInt("ConfigFileVersion", 1);
        if(getConfig().getInt("ConfigFileVersion") < 2) {
            File cfg = new File("./plugins/PlayerVIP/config.yml");
            // The path is relative to the server's working directory.
            cfg.delete();
            loadconfig();
            reloadConfig();
            System.out.println("[PlayerVIP] IMPORTANT!!! Through a config-Update you must reconfigure this Plugin!");
                // The rebuilt file was saved with ConfigFileVersion 4 by loadconfig; this
                // overwrites it with 2 before the final save.
                getConfig().set("ConfigFileVersion", 2);
        }
        // The save and reload run on every start, so getConfig returns freshly read settings
        // afterwards.
        saveConfig();
        reloadConfig();
    }

    /**
     * Starts the repeating expiry check. The interval is in seconds and Bukkit counts 20 ticks per
     * second, so the default 60 becomes 1200 ticks, used as both the first delay and the period.
     * runTaskTimer runs the task on the main server thread, so the database calls in CheckVIP run
     * there too. The returned task is kept in vm.task for onDisable.
     */
    public void ShedulerFunc() {
            long ticks = getConfig().getLong("GlobalOptions.Interval", 60) * 20;
            
            vm.task = getServer().getScheduler().runTaskTimer(this, new Runnable(){

                    @Override
                    public void run() {
                            CheckVIP();
                            
                            // Logs one line after each run only when logging is enabled.
                            if(vm.enableLog == true) {
                            System.out.println("VIP-Check finished!");
                            }
                    }
                               
            }, ticks, ticks);
    }
    
    /**
     * Reopens a dropped MySQL connection, then checks every online player against the database in
     * use; with neither database enabled nothing happens.
     */
    public void CheckVIP() {
            if(vm.useMySQL == true) {
            reconnectdb(false);
            CheckVIP_MYSQL();
            } else if(vm.useSQLITE) {
            reconnectdb(false);
            CheckVIP_SQLITE();
            }
    }
  
    /**
     * Routes a redemption to the database in use after reconnecting, and returns false when
     * neither database is enabled.
     */
    private boolean VerifyVIPCode(String vip, String code) throws IOException {
        boolean verify = false;

        // Codes never contain quotes or backslashes; reject them before they reach a query
        if(code.contains("'") || code.contains("\\")) {
            return false;
        }

        if(vm.useMySQL) {
        reconnectdb(false);
        verify = VerifyVIPCode_MYSQL(vip, code);
        } else if(vm.useSQLITE) {
        reconnectdb(false);
        verify = VerifyVIPCode_SQLITE(vip, code);
        }
        return verify;    
    }
    
    /**
     * Redeems a code. It reads the code's duration and group from gencode, extends or creates the
     * player's VIP row, deletes the code, applies the group and then runs the configured VIP
     * commands. It returns false when the code is unknown or differs in case; SQL errors are
     * printed and also give false.
     */
    private boolean VerifyVIPCode_MYSQL(String vip, String code) {
        ResultSet rs;
        ResultSet vipRs;
        try {
            rs = mysql.query("SELECT * FROM gencode WHERE code='"+code+"'");
            if(rs.next()) {
                // duration is a string of seconds, as GenerateVIP and importTXT write it.
                long dura = Long.parseLong(rs.getString("duration"));
                String ID = rs.getString("GroupID");
                long now = System.currentTimeMillis();
                now /= 1000;
                long hasVIP = 0;
                long expireCode = 0;
                boolean sqlexecute = true;
                vipRs = mysql.query("SELECT * FROM VIP WHERE Player='"+vip+"'");
                if(vipRs.next()) {
                    // Remaining time on an existing row, never negative: a row that expired
                    // yesterday contributes 0.
                    hasVIP = Math.max(0, Long.parseLong(vipRs.getString("Expire")) - now);
                    sqlexecute = false;
                }
                // New expiry = now + duration + remaining. With 3 days left (259200) and a 7-day
                // code (604800), the row expires 864000 seconds, 10 days, from now.
                expireCode = dura + now;
                expireCode = expireCode + hasVIP;
                    // MySQL string comparison commonly ignores case, so this exact check rejects a
                    // typed code that matched only in a different case.
                    if(rs.getString("Code").equals(code)) {
                    // The code is deleted before the group is granted, so a second redemption
                    // finds no row.
                    mysql.query("DELETE FROM gencode WHERE code='"+code+"'").close();
                    // An existing row keeps its ResetGroup; only expiry, code, group and SubGroup
                    // change.
                    if(sqlexecute == false) {
                        mysql.query("UPDATE VIP SET Expire=?, Code=?, GroupID=?, SubGroup='0' WHERE Player=?", expireCode, code, ID, vip);
                    }else if(sqlexecute == true){
                        String group;
                        // The player's primary group before the grant becomes ResetGroup for the
                        // later expiry.
                        group = vm.permission.getPrimaryGroup((String)null, vip);
                        mysql.query("INSERT INTO VIP(Player, Expire, Code, GroupID, SubGroup, ResetGroup) VALUES(?, ?, ?, ?, '0', ?)", vip, expireCode, code, ID, group);
                    }
                    
                    if(vm.useVault == true) {
                        // The primary group read here, before the change, is the one removed.
                        setGroup(vip, ID, vm.permission.getPrimaryGroup((String)null, vip));
                        }else{
                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), vm.VaultCommandsSet.replace("{PLAYER}", vip).replace("{GROUP}", ID));
                    }
                    // The redeeming player issued the command, so getPlayer finds them online
                    // here.
                    ExecuteVIPCommands(getServer().getPlayer(vip));
                    return true;
                    }else{
                    return false;
                }
            }
            return false;
        } catch (SQLException e) {
            System.out.println("[PlayerVIP] MySQL ERROR");
            e.printStackTrace();
            return false;
        }
    }
        
    /**
     * Runs the same redemption steps against SQLite; a code that is found but fails the exact-case
     * check falls through to close the result and return false.
     */
    private boolean VerifyVIPCode_SQLITE(String vip, String code) {
        ResultSet rs;
        ResultSet vipRs;
        try {
            rs = sqlite.query("SELECT * FROM gencode WHERE code='"+code+"'");
            if(rs.next()) {
                long dura = Long.parseLong(rs.getString("duration"));
                String ID = rs.getString("GroupID");
                long now = System.currentTimeMillis();
                now /= 1000;
                long hasVIP = 0;
                long expireCode = 0;
                boolean sqlexecute = true;
                vipRs = sqlite.query("SELECT * FROM VIP WHERE Player='"+vip+"'");
                if(vipRs.next()) {
                    hasVIP = Math.max(0, Long.parseLong(vipRs.getString("Expire")) - now);
                    sqlexecute = false;
                }
                expireCode = dura + now;
                expireCode = expireCode + hasVIP;
                    if(rs.getString("Code").equals(code)) {
                    sqlite.query("DELETE FROM gencode WHERE code='"+code+"'").close();
                    if(sqlexecute == false) {
                        sqlite.query("UPDATE VIP SET Expire=?, Code=?, GroupID=?, SubGroup='0' WHERE Player=?", expireCode, code, ID, vip);
                    }else if(sqlexecute == true){
                        String group;
                        group = vm.permission.getPrimaryGroup((String)null, vip);
                        sqlite.query("INSERT INTO VIP(Player, Expire, Code, GroupID, SubGroup, ResetGroup) VALUES(?, ?, ?, ?, '0', ?)", vip, expireCode, code, ID, group);
                    }
                    
                    if(vm.useVault == true) {
                        String group = vm.permission.getPrimaryGroup((String)null, vip);
                        // Unlike the MySQL variant, the name passed to setGroup is taken from the
                        // online Player object.
                        setGroup(Bukkit.getServer().getPlayer(vip).getName(), ID, group);
                        }else{
                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), vm.VaultCommandsSet.replace("{PLAYER}", vip).replace("{GROUP}", ID));
                    }
                    ExecuteVIPCommands(getServer().getPlayer(vip));
                    return true;
                    }
            }
            rs.close();
            return false;
        } catch (SQLException e) {
            System.out.println("[PlayerVIP] SQLite ERROR");
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Expires VIP rows of online players only; rows of offline players stay until their owner is
     * online during a check, or joins with the join check enabled. A row counts as expired when
     * Expire is strictly below now, which includes purged rows at 0. The row is deleted first and
     * the group restored afterwards.
     */
    private void CheckVIP_MYSQL() {
        Player[] vip = getServer().getOnlinePlayers();
        long now = System.currentTimeMillis();
        now /= 1000;
        for(Player viptarget : vip) {
            String player = viptarget.getName();
            ResultSet rs;
            try {
            rs = mysql.query("SELECT * FROM VIP WHERE Player='"+player+"';");
            if(rs.next()) {
                long expireCode = rs.getLong("Expire");
                // SubGroup is 1 only for rows written by setsub; those are undone with manudelsub
                // instead of a primary-group swap.
                int subgroup = rs.getInt("SubGroup");
                String group = rs.getString("GroupID");
                String resetgroup = rs.getString("ResetGroup");
                if(expireCode < now) {
                    mysql.query("DELETE FROM VIP WHERE Player='"+player+"';").close();
                    if(subgroup == 1) {
                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "manudelsub {PLAYER} {GROUP}".replace("{PLAYER}", player).replace("{GROUP}", group));
                        } else if(vm.useVault == true) {
                                    // The argument order swaps the roles, so ResetGroup is added
                                    // and the VIP group removed.
                                    setGroup(viptarget.getName(), resetgroup, group);
                        } else { Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), vm.VaultCommandsReset.replace("{PLAYER}", player).replace("{GROUP}", resetgroup)); }
                
                viptarget.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_VIP_Expire, viptarget.getName(), group));
                        }
                    }
                rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                    }
                }
            }
        
    /**
     * Runs the same expiry pass against SQLite, with the same strict below-now rule and the same
     * three ways of restoring the group.
     */
    private void CheckVIP_SQLITE() {
        Player[] vip = getServer().getOnlinePlayers();
        long now = System.currentTimeMillis();
        now /= 1000;
        for(Player viptarget : vip) {
            String player = viptarget.getName();
            ResultSet rs;
            try {
                rs = sqlite.query("SELECT * FROM VIP WHERE Player='"+player+"';");
                if(rs.next()) {
                    long expireCode = rs.getLong("Expire");
                int subgroup = rs.getInt("SubGroup");
                String group = rs.getString("GroupID");
                String resetgroup = rs.getString("ResetGroup");
                if(expireCode < now) {
                    sqlite.query("DELETE FROM VIP WHERE Player='"+player+"';").close();
                    if(subgroup == 1) {
                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "manudelsub {PLAYER} {GROUP}".replace("{PLAYER}", player).replace("{GROUP}", group));
                    } else if(vm.useVault == true) {
                    setGroup(viptarget.getName(), resetgroup, group);
                    } else { Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), vm.VaultCommandsReset.replace("{PLAYER}", player).replace("{GROUP}", resetgroup)); }
                    viptarget.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_VIP_Expire, viptarget.getName(), group));
                    }
                }
                rs.close();
            } catch (SQLException e) {
            e.printStackTrace();
            }
        }
    }

    /**
     * Builds the MySQL connection from the values read through vm, opens it and creates gencode
     * and VIP when they are missing. A failed open clears vm.useMySQL, so the rest of the code,
     * sqliteConnection included, treats MySQL as off. When checklib reports false, only a warning
     * is logged and the flag stays set.
     */
    private void mySQLConnection(){
        if(vm.useMySQL) {
            System.out.println("[PlayerVIP] Connect to Database...");
            mysql = new MySQL(vm.MYSQLhost, vm.MYSQLport, vm.MYSQLdatabase, vm.MYSQLusername, vm.MYSQLpassword);

            if(mysql.checklib()) {
                mysql.open();
                
                if(mysql.isOpen()) {
                System.out.println("[PlayerVIP] Connected to Database");                    
                    try {
                        // Each table creation has its own try, so a failure on gencode still lets
                        // VIP be created.
                        mysql.query("CREATE TABLE IF NOT EXISTS gencode(id INT(10) NOT NULL auto_increment,code VARCHAR(20) NOT NULL,duration VARCHAR(50) NOT NULL,GroupID VARCHAR(35) NOT NULL,PRIMARY KEY(id))").close();
                        System.out.println("[PlayerVIP] Table gencode created successfully");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    try { 
                        // ResetGroup defaults to 'Member' for rows inserted without one; every
                        // insert into VIP in this class passes it explicitly.
                        mysql.query("CREATE TABLE IF NOT EXISTS VIP(id INT(5) NOT NULL auto_increment,Player VARCHAR(50) NOT NULL,Expire VARCHAR(50) NOT NULL,Code VARCHAR(25) NOT NULL,GroupID VARCHAR(35) NOT NULL,SubGroup VARCHAR(1) NOT NULL DEFAULT 0, ResetGroup VARCHAR(50) NOT NULL DEFAULT 'Member',PRIMARY KEY(id))").close();
                        System.out.println("[PlayerVIP] Table VIP created successfully");
                    } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    } else {
                    System.out.println("[PlayerVIP] MySQL-Connection failed!");
                    vm.useMySQL = false;
                    }
            } else {
                log.warning("[PlayerVIP] Lib not found!");
                }
            }
        }
        
    /**
     * Opens SQLite from the plugin data folder path and the name VIPData, but only when MySQL is
     * not in use, and creates both tables when they are missing. A failed open clears vm.useSQLITE
     * and returns before table creation.
     */
    private void sqliteConnection() {
        // MySQL wins when both are enabled.
        if(vm.useMySQL) {
            vm.useSQLITE = false;
        }
        
        if(vm.useSQLITE) {
            System.out.println("[PlayerVIP] Connecting to SQLite-Database...");
            sqlite = new SQLite(getDataFolder().getAbsolutePath(), "VIPData");
            sqlite.open();
            if(sqlite.isOpen() == false) {
                System.out.println("[PlayerVIP] SQLite-Connection failed!");
                vm.useSQLITE = false;
                return;
            }

            System.out.println("[PlayerVIP] Connected to Database!");
            
            try {
                // Both statements share one try, so if creating gencode fails, VIP is not created.
                sqlite.query("CREATE TABLE IF NOT EXISTS gencode(id INTEGER PRIMARY KEY AUTOINCREMENT,code VARCHAR(50) NOT NULL,duration VARCHAR(50) NOT NULL,GroupID VARCHAR(35) NOT NULL);").close();
                sqlite.query("CREATE TABLE IF NOT EXISTS VIP(id INTEGER PRIMARY KEY AUTOINCREMENT,Player VARCHAR(50) NOT NULL,Expire VARCHAR(50) NOT NULL,Code VARCHAR(25) NOT NULL,GroupID VARCHAR(35) NOT NULL,SubGroup VARCHAR(1) NOT NULL DEFAULT 0, ResetGroup VARCHAR(50) NOT NULL DEFAULT 'Member');").close();
                log.info("SQLite Database is ready to use");
                } catch(SQLException e) {
                e.printStackTrace();
                }
            }
        }
  
    /**
     * Sends the configured no-permission message with colour codes translated.
     */
    public void NoPermission(Player player) {
            player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_NoPermission));
    }
            
    /**
     * Removes oldGroup and then adds newGroup through the permission service, with a null world
     * name. The expiry paths pass the arguments the other way round, which is how they restore
     * ResetGroup.
     */
    private void setGroup(String player, String newGroup, String oldGroup) {
            vm.permission.playerRemoveGroup((String)null, player, oldGroup);
            vm.permission.playerAddGroup((String)null, player, newGroup);
    }
	
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if(vm.enableJoinCheck == true) {
            long now = System.currentTimeMillis();
        now /= 1000;

            if(vm.useMySQL) {
                reconnectdb(false);
                try {
                    ResultSet rs;
                rs = mysql.query("SELECT * FROM VIP WHERE Player='" + player.getName() + "'");
                if(rs.next()) {
                    String group = rs.getString("GroupID");
                    // Expire is parsed from its string form; only strictly past values expire, so
                    // a purged 0 qualifies.
                    long expire = Long.parseLong(rs.getString("Expire"));
                    String resetgroup = rs.getString("ResetGroup");
                    if(expire < now) {
                        mysql.query("DELETE FROM VIP WHERE Player='" + player.getName() + "'").close();
                        if(vm.useVault == true) {
                            setGroup(player.getName(), resetgroup, group);
                        } else {
                            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), vm.VaultCommandsReset.replace("{PLAYER}", player.getName()).replace("{GROUP}", resetgroup));
                            }
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_VIP_Expire, player.getName(), group));
                        }
                    rs.close();
                }
                } catch(SQLException e) {
                    e.printStackTrace();
                    }
            } else if(vm.useSQLITE) {
                reconnectdb(false);
            try {
                ResultSet rs;
                rs = sqlite.query("SELECT * FROM VIP WHERE Player='" + player.getName() + "'");
                if(rs.next()) {
                    String group = rs.getString("GroupID");
                    long expire = Long.parseLong(rs.getString("Expire"));
                    String resetgroup = rs.getString("ResetGroup");
                    if(expire < now) {
                        sqlite.query("DELETE FROM VIP WHERE Player='" + player.getName() + "'").close();
                        if(vm.useVault == true) {
                            setGroup(player.getName(), resetgroup, group);
                        } else {
                            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), vm.VaultCommandsReset.replace("{PLAYER}", player.getName()).replace("{GROUP}", resetgroup));
                            }
                        player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_VIP_Expire, player.getName(), group));
                        }
                    rs.close();
                }
            } catch(SQLException e) {
                e.printStackTrace();
                }
            }
        }
        
        // The update notice does not depend on the join check.
        if(vm.enableUpdater == true) {
            if(player.hasPermission("playervip.update")) {
                if(checkUpdates() == true) {
                    player.sendMessage(ChatColor.RED + "[PlayerVIP] " + ChatColor.WHITE + translateMessage(vm.PlayerMessage_Command_Update_NewVersion));
                    }
             }
        }
    }
	
    /**
     * Splits a count of seconds into days, hours, minutes and seconds by repeated subtraction.
     * 90061 gives 1 day (86400), leaving 3661, then 1 hour, leaving 61, then 1 minute and 1
     * second. A negative input skips every loop and shows up as negative seconds. The labels are
     * fixed English text.
     */
    private String getTime(long time){
        int Tage = 0;
        int Stunden = 0;
        int Minuten = 0;
        int Sekunden = 0;

        for(; time >= 86400L; time -= 86400L) {
            ++Tage;
        }

        for(; time >= 3600L; time -= 3600L) {
            ++Stunden;
        }

        for(; time >= 60L; time -= 60L) {
            ++Minuten;
        }

        Sekunden = (int)time;
        return Tage + " Days, " + Stunden + " Hours, " + Minuten + " Minutes, " + Sekunden + " Seconds.";
    }    
    
        /**
         * Runs each command listed in VIP.Command.Commands from the console, with {PLAYER}
         * replaced by the player's name; the list is read from the config on every call.
         */
        private void ExecuteVIPCommands(Player player) {
        for (String commands : getConfig().getStringList("VIP.Command.Commands")) {
                commands = commands.replace("{PLAYER}", player.getName());
            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), commands);
        }
    }
    
    /**
     * Inserts codes from plugins/PlayerVIP/<name>.txt into gencode, one per line as
     * code:duration:group, with the duration in seconds as redemption reads it. The duration part
     * goes into the SQL unquoted, while code and group are quoted. A line with fewer than three
     * parts, including an empty line, throws inside the loop; the catch prints it and returns
     * false, but lines already inserted remain. Returns false when no database is in use.
     */
    private boolean importTXT(String FILENAME) {
            if(vm.useMySQL) {
            reconnectdb(false);
            // try-with-resources closes the reader on every exit, including the exception path.
            try(BufferedReader reader = new BufferedReader(new FileReader("./plugins/PlayerVIP/" + FILENAME + ".txt"))) {

                String line = "";
                String content[] = null;

                while((line = reader.readLine()) != null) {
                    content = line.split(":");
                    mysql.query("INSERT INTO gencode(Code, Duration, GroupID) VALUES('" + content[0] + "', " + content[1] + ", '" + content[2] + "')").close();
                }
                return true;
            }catch(Exception e) {
                e.printStackTrace();
                return false;
            } 
            } else if(vm.useSQLITE) {
                reconnectdb(false);
                try(BufferedReader reader = new BufferedReader(new FileReader("./plugins/PlayerVIP/" + FILENAME + ".txt"))) {
                    String line = "";
                    String content[] = null;

                    while((line = reader.readLine()) != null) {
                        content = line.split(":");
                        sqlite.query("INSERT INTO gencode(Code, Duration, GroupID) VALUES('" + content[0] + "', " + content[1] + ", '" + content[2] + "')").close();
                    }
                    return true;
                } catch(Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }else{
                return false;
            }
        }
        
    /**
     * When the updater is enabled, reads the first line from the update endpoint and reports a new
     * version whenever that line differs from vm.versionPlugin ignoring case, so any differing
     * string counts, not only a higher one. An empty response gives a null line whose comparison
     * throws; that and any network error are printed and yield false.
     */
    private boolean checkUpdates() {
        if(vm.enableUpdater == true) {
            try {
                URLConnection connection = new URL("http://updates.example/version.php?plugin=playervip").openConnection();
                InputStreamReader input = new InputStreamReader(connection.getInputStream());
                BufferedReader reader = new BufferedReader(input);
                String version = reader.readLine();
                reader.close();

                if(version.equalsIgnoreCase(vm.versionPlugin)) {
                    return false;
                }else{ //Unterschiedliche Version
                return true;
                }
            } catch(Exception e) {
            e.printStackTrace();
            return false;
            }
        }
        return false;
    }
        
    /**
     * Migration steps run cumulatively from the version configUpdate recorded: 1 runs all three
     * steps, 2 the last two, 3 only the last and 4 none. Step one adds GroupID to both tables with
     * value '1', step two adds SubGroup with '0', and step three maps numeric GroupIDs to names,
     * adds ResetGroup and rewrites config.yml. Each step reports success or failure per database
     * and moves on.
     */
    private void upgradeDatabase() {
        if(vm.confversion <= 1) {
            log.info("Upgrade Database...");
            String AddGroupIDTogencode = "ALTER TABLE gencode ADD GroupID VARCHAR(35) NOT NULL;";
            String AddGroupIDToVIP = "ALTER TABLE VIP ADD GroupID VARCHAR(35) NOT NULL;";
            String UpdateOldgencode = "UPDATE gencode SET GroupID='1';";
            String UpdateOldVIP = "UPDATE VIP SET GroupID='1';";
            
            if(vm.useMySQL) {
            	reconnectdb(false);	
                try {
                    mysql.query(AddGroupIDTogencode);
                    mysql.query(AddGroupIDToVIP);
                    mysql.query(UpdateOldgencode);
                    mysql.query(UpdateOldVIP);
                    
                    log.info("[PlayerVIP] Database upgrade: SUCCESS!");
                } catch (SQLException e) {
                    e.printStackTrace();
                    log.info("[PlayerVIP] Database upgrade: FAILED!");
                }
            }
            if(vm.useSQLITE) {
            	reconnectdb(false);
                try {
                    sqlite.query(AddGroupIDTogencode);
                    sqlite.query(AddGroupIDToVIP);
                    sqlite.query(UpdateOldgencode);
                    sqlite.query(UpdateOldVIP);
                    
                    log.info("[PlayerVIP] Database upgrade: SUCCESS!");
                } catch (SQLException e) {
                    e.printStackTrace();
                    log.info("[PlayerVIP] Database upgrade: FAILED!");
                }
            }
        }
        if(vm.confversion <= 2) {
            log.info("Upgrade Database...");
            String AddSubToVIP = "ALTER TABLE VIP ADD SubGroup VARCHAR(1) NOT NULL DEFAULT 0;";
            String UpdateOldVIP = "UPDATE VIP SET SubGroup='0';";
            
            if(vm.useMySQL) {
                reconnectdb(false);
                try {
                    mysql.query(AddSubToVIP);
                    mysql.query(UpdateOldVIP);
                    log.info("[PlayerVIP] Database upgrade: SUCCESS!");
                } catch (SQLException e) {
                    e.printStackTrace();
                    log.info("[PlayerVIP] Database upgrade: FAILED!");
                }
            }
            if(vm.useSQLITE) {
                reconnectdb(false);
                try {
                    sqlite.query(AddSubToVIP);
                    sqlite.query(UpdateOldVIP);
                    log.info("[PlayerVIP] Database upgrade: SUCCESS!");
                } catch (SQLException e) {
                    e.printStackTrace();
                    log.info("[PlayerVIP] Database upgrade: FAILED!");
                }
            }
        }
        if(vm.confversion <= 3) {
            log.info("Upgrade Database to PlayerVIP 2.x");
            if(vm.useMySQL) {
                try {
                    ResultSet rs;
                
                    rs = mysql.query("SELECT * FROM VIP;");
                    while(rs.next()) {
                        // A numeric GroupID n becomes the value of VIP.Group.Group<n>, or VIP when
                        // that key is missing; GroupID 2, for example, takes the value of
                        // VIP.Group.Group2.
                        int g = Integer.parseInt(rs.getString("GroupID"));
                        int id = rs.getInt("id");
                        String newID = getConfig().getString("VIP.Group.Group"+g, "VIP");
                    
                        mysql.query("UPDATE VIP SET GroupID='"+newID+"' WHERE id="+id+";");
                    }
                    log.info("Database Patched (1 of 3)");
                    rs = mysql.query("SELECT * FROM gencode;");
                    while(rs.next()) {
                        int g = Integer.parseInt(rs.getString("GroupID"));
                        int id = rs.getInt("id");
                        String newID = getConfig().getString("VIP.Group.Group"+g, "VIP");
                    
                        mysql.query("UPDATE gencode SET GroupID='"+newID+"' WHERE id="+id+";");
                    }
                    log.info("Database Patched (2 of 3)");
                    // Existing rows get vm.MEMBERgrp as their ResetGroup through the column
                    // default.
                    mysql.query("ALTER TABLE VIP ADD ResetGroup VARCHAR(50) NOT NULL DEFAULT '"+vm.MEMBERgrp+"';");
                    log.info("Database Patched (3 of 3)");
                } catch (SQLException e) {
                    e.printStackTrace();
                    }
                }
            if(vm.useSQLITE) {
                try {
                    ResultSet rs;
                
                    rs = sqlite.query("SELECT * FROM VIP;");
                    while(rs.next()) {
                        int g = Integer.parseInt(rs.getString("GroupID"));
                        int id = rs.getInt("id");
                        String newID = getConfig().getString("VIP.Group.Group"+g, "VIP");
                    
                        sqlite.query("UPDATE VIP SET GroupID='"+newID+"' WHERE id="+id+";");
                    }
                    log.info("Database Patched (1 of 3)");
                    rs = sqlite.query("SELECT * FROM gencode;");
                    while(rs.next()) {
                        int g = Integer.parseInt(rs.getString("GroupID"));
                        int id = rs.getInt("id");
                        String newID = getConfig().getString("VIP.Group.Group"+g, "VIP");
                    
                        sqlite.query("UPDATE gencode SET GroupID='"+newID+"' WHERE id="+id+";");
                    }
                    log.info("Database Patched (2 of 3)");
                    sqlite.query("ALTER TABLE VIP ADD ResetGroup VARCHAR(50) NOT NULL DEFAULT '"+vm.MEMBERgrp+"';");
                    log.info("Database Patched (3 of 3)");
                } catch (SQLException e) {
                    e.printStackTrace();
                    }
                }
            // Step three ends by writing a fresh config.yml with ConfigFileVersion 4.
            configUpdateVersion2();
        }
    }
    
    /**
     * Replaces config.yml with a file built from the settings currently read into vm, in the
     * version 4 layout. Every key comes from the defaults set here: the economy prices return to
     * 100.0 and the command and feature lists are emptied. readConfiguration is called again at
     * the end.
     */
    private void configUpdateVersion2() {
        log.info("CREATING NEW config.yml FOR PLAYERVIP");
        File cfg = new File(getDataFolder() + File.separator + "config.yml");
        cfg.delete();
        
        // The file was deleted just before, so this yields an empty configuration that the
        // defaults then fill.
        FileConfiguration config = YamlConfiguration.loadConfiguration(cfg);
        config.addDefault("ConfigFileVersion", 4);
        config.addDefault("GlobalOptions.Interval", vm.CheckInterval);
        config.addDefault("GlobalOptions.WebURL", vm.webURL);
        config.addDefault("GlobalOptions.Language", vm.language);
        config.addDefault("EnableFeatures.MySQL", vm.useMySQL);
        config.addDefault("EnableFeatures.SQLite", vm.useSQLITE);
        config.addDefault("EnableFeatures.Log", vm.enableLog);
        config.addDefault("EnableFeatures.Metrics", vm.useMetrics);
        config.addDefault("EnableFeatures.PlayerJoinCheck", vm.enableJoinCheck);
        config.addDefault("EnableFeatures.Updater", vm.enableUpdater);
        config.addDefault("EnableFeatures.VIPEconomy", vm.enableEconomy);
        config.addDefault("VIP.Command.Enable", vm.enableCommands);
        config.addDefault("VIP.Command.Commands", "");
        config.addDefault("VIP.EConomy.BuyPrice", 100.0);
        config.addDefault("VIP.EConomy.ReceiveMoney", 100.0);
        config.addDefault("VIP.Features", "");
        config.addDefault("MySQL.Host", vm.MYSQLhost);
        config.addDefault("MySQL.Username", vm.MYSQLusername);
        config.addDefault("MySQL.Password", vm.MYSQLpassword);
        config.addDefault("MySQL.Database", vm.MYSQLdatabase);
        config.addDefault("MySQL.Port", vm.MYSQLport);
        config.addDefault("Vault.VaultGroupManage", vm.useVault);
        config.addDefault("Vault.Command.Set", vm.VaultCommandsSet);
        config.addDefault("Vault.Command.Reset", vm.VaultCommandsReset);
        
        config.options().copyDefaults(true);
        try {
            config.save(cfg);        
        } catch (IOException e) {
            e.printStackTrace();
        }

        vm.readConfiguration();
    }
    
    /**
     * Finds the group of the VIP row carrying this code, which exists only once the code has been
     * redeemed. Falls back to VIP when no row matches, on an SQL error, or with no database.
     */
    private String getGroupIDbyCode(String code) {
        if(vm.useMySQL) {
            if(mysql.isOpen() == false) reconnectdb(false);
            try {
                ResultSet rs = mysql.query("SELECT GroupID FROM VIP WHERE code='"+code+"'");
                if(rs.next()) {
                    return rs.getString("GroupID");
                    } else { return "VIP"; }
                } catch (SQLException e) {
                e.printStackTrace();
                return "VIP";
            }
        } else if(vm.useSQLITE) {
            try {
                ResultSet rs = sqlite.query("SELECT GroupID FROM VIP WHERE code='"+code+"';");
                if(rs.next()) {
                    return rs.getString("GroupID");
                    } else { return "VIP"; }
                } catch (SQLException e) {
                    e.printStackTrace();
                return "VIP";	
            }
        }
        return "VIP";
    }
    
    /**
     * Turns & colour codes into chat colours.
     */
    private String translateMessage(String message) {
            message = ChatColor.translateAlternateColorCodes('&', message);
            return message;
    }
    
    /**
     * Fills {PLAYER} before translating, so any & codes inside the name are turned into colours
     * too.
     */
    private String translateMessage(String message, String player) {
            message = message.replace("{PLAYER}", player);
            message = ChatColor.translateAlternateColorCodes('&', message);
            return message;
    }

    /**
     * Fills {PLAYER} and {GROUP} first, then translates & colour codes in the whole result.
     */
    private String translateMessage(String message, String player, String group) {
            message = message.replace("{PLAYER}", player);
            message = message.replace("{GROUP}", group);
            message = ChatColor.translateAlternateColorCodes('&', message);
            return message;
    }
}
