/*
 * Stores VIP players with an expiry time in a MySQL or SQLite table named VIP, and moves players
 * into or out of permission groups when VIP status is granted or removed. The constructor copies
 * settings once and opens a single connection. Every query method then branches on usemysql and
 * sends the same SQL to that backend. Each Player overload passes the player's name to its String
 * version. Expire is kept in Unix seconds, and setVIP and removeVIP also apply group changes
 * through Vault, a configured console command or GroupManager subgroups.
 */
package de.cysavik.playervip;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

import lib.cysavik.sql.MySQL;
import lib.cysavik.sql.SQLite;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class VIPAPI {
	
	private MySQL mysql;
	private SQLite sqlite;
	private boolean usemysql;
	private Logger log;
	private FileConfiguration fc;
	private String prefix;
	private boolean useVault;
	private String VaultCommandsSet;
	private String VaultCommandsReset;
	private boolean loadGM;
	private VariablesManager vm =playervip.vm;
	
	public VIPAPI(Logger log, String prefix) {
		this.log=log;
		this.fc=vm.fc;
		this.prefix=prefix;
		this.useVault=vm.useVault;
		this.VaultCommandsSet=vm.VaultCommandsSet;
		this.VaultCommandsReset=vm.VaultCommandsReset;
		this.usemysql=vm.useMySQL;
		// Checked only once, here, so a GroupManager enabled later does not change subgroup
		// handling for this instance.
		this.loadGM=Bukkit.getServer().getPluginManager().isPluginEnabled("GroupManager");
		// Only one of mysql and sqlite is ever created, so every later method must take the same
		// usemysql branch.
		if (usemysql) {
			setupMySQL();
		} else
			setupSQLite();
	}
	
	
	/**
	 * Missing config keys fall back to the defaults shown. A failed open or a missing library is
	 * only logged, and the MySQL object is still kept.
	 */
	private void setupMySQL() {
		mysql=new MySQL(
				fc.getString("MySQL.Host", "localhost"),
				fc.getInt("MySQL.Port", 3306),
				fc.getString("MySQL.Database", ""),
				fc.getString("MySQL.Username", "root"),
				fc.getString("MySQL.Password", "")
				);
			if (mysql.checklib()) {
				mysql.open();
				if (mysql.isOpen()) {
					log.info("["+prefix+"] Connection to MYSQL-Database: SUCCESS!");
				} else {
					log.info("["+prefix+"] Connection to MYSQL-Database: FAILED!");
				}
			} else {
				log.info("["+prefix+"] Library not found!");
			}
	}
	
	
private void setupSQLite() {
		// The database lives under a path relative to the server's working directory, with the
		// name VIPData.
		sqlite=new SQLite("./plugins/PlayerVIP", "VIPData");
		if (sqlite.checklib()) {
			sqlite.open();
			if(sqlite.isOpen()) {
				log.info("["+prefix+"] Connection to SQLITE-Database: SUCCESS");
			} else {
				log.info("["+prefix+"] Connection to SQLITE-Database: FAILED");
			}
		} else {
			log.info("["+prefix+"] Library not found!");
		}
	}
	
	
	// Escapes a value for use inside a single-quoted SQL literal
	private String escape(String value) {
		// A null name returns null, which string concatenation then inserts into the query as the
		// text null.
		if (value==null) {
			return null;
		}
		String escaped=value;
		// Backslashes are doubled only for MySQL. For example, in MySQL mode a\b becomes a\\b,
		// while SQLite leaves it as is.
		if (usemysql) {
			escaped=escaped.replace("\\", "\\\\");
		}
		// Doubles each quote, so O'Neil becomes O''Neil and stays inside the quoted literal.
		return escaped.replace("'", "''");
	}
	
	
	/**
	 * Removes the old group before adding the new one, both with a null world name. This order
	 * avoids leaving the player in both groups.
	 */
	private void setGroup(String player, String oldGroup, String newGroup) {
		vm.permission.playerRemoveGroup((String)null, player, oldGroup);
		vm.permission.playerAddGroup((String)null, player, newGroup);
	}
	
	
	public boolean isVIP(Player p) {
		return isVIP(p.getName());
	}
	
	
	/**
	 * Only the first matching row is read. A row whose Expire is 0, which is what removeTime
	 * clamps to, counts as not VIP; any other value counts as VIP, even one already in the past.
	 */
	public boolean isVIP(String player) {
		if (usemysql) {
			try {
				ResultSet rsVIP=mysql.query("SELECT * FROM VIP WHERE Player='"+escape(player)+"'");
				if (!rsVIP.next()) {
					return false;
				} else {
					if(rsVIP.getInt("Expire")==0) {
						return false;
					} else {
						return true;
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			try {
				ResultSet rsVIP=sqlite.query("SELECT * FROM VIP WHERE Player='"+escape(player)+"';");
				if(!rsVIP.next()) {
					return false;
				} else {
					if(rsVIP.getInt("Expire")==0) {
						return false;
					} else {
						return true;
					}
				}
			} catch(SQLException e) {
				e.printStackTrace();
				return false;
			}
		}
	}
	
	public long getExpire(Player p) {
		return getExpire(p.getName());
	}
	
	
	/**
	 * Returns 0 both when there is no row and on an SQL error, so callers cannot tell those cases
	 * apart from a clamped row.
	 */
	public long getExpire(String player) {
		if (usemysql) {
			try {
				ResultSet rsVIP=mysql.query("SELECT * FROM VIP WHERE Player='"+escape(player)+"'");
				if(!rsVIP.next()) {
					return 0;
				} else {
					return rsVIP.getLong("Expire");
				}
			} catch (SQLException e) {
				e.printStackTrace();
				return 0;
			}
		} else {
			try {
				ResultSet rsVIP=sqlite.query("SELECT * FROM VIP WHERE Player='"+escape(player)+"';");
				if(!rsVIP.next()) {
					return 0;
				} else {
					return rsVIP.getLong("Expire");
				}
			} catch (SQLException e) {
				e.printStackTrace();
				return 0;
			}
		}
	}
	
	public long timeLeft(Player p) {
		return timeLeft(p.getName());
	}
	
	
	public long timeLeft(String player) {
		// Converts milliseconds to seconds to match the stored Expire. For example, Expire 1000
		// and now 900 gives 100; a past expiry gives a negative result, and an unknown player
		// gives minus the current time.
		long now=System.currentTimeMillis()/1000;
		return (getExpire(player)-now);
	}
	
	public ArrayList<String> getVIPList() {
		ArrayList<String> l=new ArrayList<String>();
		if (usemysql) {
			try {
				ResultSet result=mysql.query("SELECT Player FROM VIP");
				while (result.next()) {
					l.add(result.getString("Player"));
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			try {
				ResultSet result=sqlite.query("SELECT Player FROM VIP;");
				while(result.next()) {
					l.add(result.getString("Player"));
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return l;
	}
	/**
	 * Runs one query for the list and then one getExpire query per name. If the same name appears
	 * twice, it becomes a single key holding the later value.
	 */
	public HashMap<String, Long> getAllData() {
		HashMap<String, Long> map=new HashMap<String, Long>();
		ArrayList<String> l=getVIPList();
		for (String user : l) {
			map.put(user, getExpire(user));
		}
		return map;
	}
	
	public void addTime(Player p, int seconds) {
		addTime(p.getName(), seconds);
	}
	
	/**
	 * Changes only an existing row and leaves groups untouched. For example, Expire 5000 plus 60
	 * seconds stores 5060, and a negative seconds value shortens the time.
	 */
	public void addTime(String player, int seconds) {
		if (usemysql) {
			try {
				ResultSet rsVIP=mysql.query("SELECT * FROM VIP WHERE Player='"+escape(player)+"'");
				// With no row nothing happens; setVIP creates new rows instead.
				if (rsVIP.next()) {
					long alltime=rsVIP.getLong("Expire")+seconds;
					mysql.query("UPDATE VIP SET Expire='"+alltime+"' WHERE Player='"+escape(player)+"'");
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			try {
				ResultSet rsVIP=sqlite.query("SELECT * FROM VIP WHERE Player='"+escape(player)+"';");
				if(rsVIP.next()) {
					long alltime=rsVIP.getLong("Expire")+seconds;
					sqlite.query("UPDATE VIP SET Expire='"+alltime+"' WHERE Player='"+escape(player)+"';");
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public void removeTime(Player p, int seconds) {
		removeTime(p.getName(), seconds);
	}
	
	
	public void removeTime(String player, int seconds) {
		if (usemysql) {
			try {
				ResultSet rsVIP=mysql.query("SELECT * FROM VIP WHERE Player='"+escape(player)+"'");
				if(rsVIP.next()) {
					long alltime=rsVIP.getLong("Expire")-seconds;
					// Clamping keeps the value at 0 or above. For example, 100 minus 300 gives
					// -200, which is stored as 0 so that isVIP then reports false.
					if (alltime<0) {
						alltime=0;
					}
					mysql.query("UPDATE VIP SET Expire='"+alltime+"' WHERE Player='"+escape(player)+"'");
				}
			} catch (SQLException e){
				e.printStackTrace();
			}
		} else {
			try {
				ResultSet rsVIP=sqlite.query("SELECT * FROM VIP WHERE Player='"+escape(player)+"';");
				if (rsVIP.next()) {
					long alltime=rsVIP.getLong("Expire")-seconds;
					if (alltime<0) {
						alltime=0;
					}
					sqlite.query("UPDATE VIP SET Expire='"+alltime+"' WHERE Player='"+escape(player)+"';");
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public void setVIP(Player p, int seconds, int id, boolean subgroup) {
		setVIP(p.getName(), seconds, id, subgroup);
	}
	
	
	/**
	 * For an existing row this only extends the time through addTime, which queries the row again,
	 * so the group and subgroup flag stay as first set.
	 */
	public void setVIP(String player, int seconds, int id, boolean subgroup) {
		if (usemysql) {
			try {
				ResultSet rsVIP=mysql.query("SELECT * FROM VIP WHERE Player='"+escape(player)+"'");
				if (rsVIP.next()) {
					addTime(player, seconds);
				} else {
					long now=System.currentTimeMillis()/1000;
					// A new VIP expires seconds from now. For example, now 1,700,000 plus 3600
					// stores 1,703,600.
					long expire=now+seconds;
					int sub=0;
					if (subgroup) {
						sub=1;
					}
					mysql.query("INSERT INTO VIP(Player, Expire, Code, GroupID, Subgroup) "
							+"VALUES('"+escape(player)+"', '"+expire+"', 'SetByAPI', '"+id+"', '"+sub+"')");
					// The group key is built from id. For example, id 2 reads VIP.Group.Group2,
					// falling back to VIP.
					String newg=fc.getString("VIP.Group.Group"+id, "VIP");
					String reset=fc.getString("VIP.Group.Reset", "Member");
					if (!(subgroup)) {
						if(useVault) {
							setGroup(player, reset, newg);
						} else {
							// When Vault is off, the VaultCommandsSet template is filled in and
							// run as the console.
							String command=VaultCommandsSet.replace("{GROUP}", newg);
							command=command.replace("{PLAYER}", player);
							Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command);
						}
					} else {
						// A subgroup is only assigned when GroupManager was enabled at
						// construction; otherwise the row is stored with no group change.
						if (loadGM) {
							String command="manuaddsub {PLAYER} {GROUP}".replace("{PLAYER}", player).replace("{GROUP}", newg);
							Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command);
						}
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			try {
				ResultSet rsVIP=sqlite.query("SELECT * FROM VIP WHERE Player='"+escape(player)+"';");
				if (rsVIP.next()) {
					addTime(player, seconds);
				} else {
					long now=System.currentTimeMillis()/1000;
					long expire=now+seconds;
					int sub=0;
					if (subgroup) {
						sub=1;
					}
					sqlite.query("INSERT INTO VIP(Player, Expire, Code, GroupID, Subgroup) "
							+"VALUES('"+escape(player)+"', '"+expire+"', 'SetByAPI', '"+id+"', '"+sub+"');");
					String newg=fc.getString("VIP.Group.Group"+id, "VIP");
					String reset=fc.getString("VIP.Group.Reset", "Member");
					if (subgroup==false) {
						if (useVault) {
							setGroup(player, reset, newg);
						} else {
							String command=VaultCommandsSet.replace("{GROUP}", newg);
							command=command.replace("{PLAYER}", player);
							Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command);
						}
					} else {
						if (loadGM) {
							String command="manuaddsub {PLAYER} {GROUP}".replace("{PLAYER}", player).replace("{GROUP}", newg);
							Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command);
						}
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public void removeVIP(Player p) {
		removeVIP(p.getName());
	}
	

	/**
	 * GroupID and the subgroup flag are read before the DELETE, because the group to leave can
	 * only be known from the row.
	 */
	public void removeVIP(String player) {
		if (usemysql) {
			try {
				ResultSet rsVIP=mysql.query("SELECT * FROM VIP WHERE Player='"+escape(player)+"'");
				if (rsVIP.next()) {
					int groupid=rsVIP.getInt("GroupID");
					int sub=rsVIP.getInt("SubGroup");
					
					String oldGroup=fc.getString("VIP.Group.Group"+groupid, "VIP");
					String reset=fc.getString("VIP.Group.Reset", "Member");
					
					mysql.query("DELETE FROM VIP WHERE Player='"+escape(player)+"'");
					
					// A flag of 0 means the player was moved into a main group, so they are put
					// back into the reset group. Any other value means a GroupManager subgroup is
					// removed instead.
					if (sub==0) {
						if (useVault) {
							setGroup(player, oldGroup, reset);
						} else {
							String command=VaultCommandsReset.replace("{GROUP}", reset);
							command=command.replace("{PLAYER}", player);
							Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command);
						}
					} else if (loadGM) {
						// This runs only when GroupManager was enabled at construction; otherwise
						// the row is deleted with no group change.
						String command="manudelsub {PLAYER} {GROUP}".replace("{PLAYER}", player).replace("{GROUP}", oldGroup);
						Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command);

					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			try {
				ResultSet rsVIP=sqlite.query("SELECT * FROM VIP WHERE Player='"+escape(player)+"';");
				if (rsVIP.next()) {
					int groupid=rsVIP.getInt("GroupID");
					int sub=rsVIP.getInt("SubGroup");
					
					String oldGroup=fc.getString("VIP.Group.Group"+groupid, "VIP");
					String reset=fc.getString("VIP.Group.Reset", "Member");
					
					// This is the same order as the MySQL branch: the data is read first, then the
					// row is deleted, then the group change is applied.
					sqlite.query("DELETE FROM VIP WHERE Player='"+escape(player)+"';");
					
					if(sub==0) {
						if (useVault) {
							setGroup(player, oldGroup, reset);
						} else {
							String command=VaultCommandsReset.replace("{GROUP}", reset);
							command=command.replace("{PLAYER}", player);
							Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command);
						}
					} else if (loadGM) {
						String command="manudelsub {PLAYER} {GROUP}".replace("{PLAYER}", player).replace("{GROUP}", oldGroup);
						Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
