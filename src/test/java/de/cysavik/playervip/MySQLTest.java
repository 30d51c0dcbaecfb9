/*
 * Runs the plug-in in MySQL mode and checks table creation, code redemption, setvip, the timed
 * expiry check, reconnect, the fall-back to SQLite when the login fails, and executeSQLFile over
 * MySQL. The db connection is the test's own and is used to clear the tables before each test and
 * to read rows.
 */
package de.cysavik.playervip;

import static de.cysavik.playervip.TestServer.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import lib.cysavik.sql.MySQL;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// MySQL mode against the machine's MariaDB: 127.0.0.1:3306, user root, empty password, database test
class MySQLTest {
	/**
	 * An interval of 1 lets the expiry check run within await's ten seconds.
	 */
	private static final String MYSQL = V4 + "EnableFeatures: {MySQL: true}\nGlobalOptions: {Interval: 1}\n"
			+ "MySQL: {Host: 127.0.0.1, Port: 3306, Database: test, Username: root, Password: ''}\n";
	private final MySQL db = new MySQL("127.0.0.1", 3306, "test", "root", "");

	@BeforeEach
	void dropTables() throws Exception {
		assertTrue(db.open());
		// Each test starts on empty tables because the database lives outside the server folder
		// that start wipes.
		db.query("DROP TABLE IF EXISTS VIP, gencode, script");
	}

	@Test
	void startCreatesTablesAndACodeMakesAVip() throws Exception {
		TestServer s = start(MYSQL);
		assertContains(s.output(), "Connected to Database");
		assertEquals("VIP\ngencode\n", rows(db.query("SHOW TABLES WHERE Tables_in_test IN ('VIP', 'gencode')")));
		String code = codes(s.run("vip generate VIP 30 1")).get(0);
		assertContains(s.run("join Fay", "as Fay vip code " + code, "vip status Fay"), "[Fay] [PlayerVIP] You are VIP now!", "Groups of Fay: [VIP]",
				"[INFO] [PlayerVIP] Expire in: ");
		String row = rows(db.query("SELECT Player, GroupID, Expire - " + TIME.getunixtime() + " FROM VIP"));
		// Thirty days are 2592000 seconds; over MySQL the difference comes back with a .0 ending.
		assertTrue(row.matches("Fay\\|VIP\\|259(2000|1999)\\.0\n"), row);
	}

	@Test
	void setvipStatusPurgeAndCheck() throws Exception {
		TestServer s = start(MYSQL);
		assertContains(s.run("op Gil", "join Gil", "vip setvip Gil Gold 2", "as Gil vip status", "vip purge Gil"), "Groups of Gil: [Gold]",
				"[Gil] [PlayerVIP] Expire in:", "Purged VIP for Player Gil");
		// After the purge, the next check ends the Gold membership, returns Gil to default and
		// deletes the row.
		s.await("[Gil] [PlayerVIP] Your Gold Membership expired");
		assertContains(s.output(), "Groups of Gil: [default]");
		assertEquals("", rows(db.query("SELECT * FROM VIP")));
		assertContains(s.run("vip reconnect"), "[PlayerVIP] Reconnect successfully");
	}

	@Test
	void aWrongPasswordFallsBack() throws Exception {
		// The password is wrong but SQLite is also enabled, so the plug-in keeps working on the
		// SQLite file that query reads.
		TestServer s = start(V4 + "EnableFeatures: {MySQL: true, SQLite: true}\nMySQL: {Host: 127.0.0.1, Port: 3306, Database: test, Username: root, Password: wrong}\n");
		assertContains(s.output(), "MySQL-Connection failed!", "SQLite Database is ready to use");
		assertContains(s.run("vip setvip Hugo VIP 1"), "Hugo is VIP now");
		assertEquals("Hugo\n", query("SELECT Player FROM VIP"));
	}

	@Test
	void executeSQLFileStopsAtTheFirstEmptyResult() throws Exception {
		write("script.sql", "CREATE TABLE script(a INT);\nINSERT INTO script\nVALUES(1);\nSELECT a FROM script WHERE a = 2;\nINSERT INTO script VALUES(3);\n");
		// This is the same script as in LibTest: the empty SELECT returns false before the last
		// INSERT runs.
		assertFalse(db.executeSQLFile(new File("script.sql")));
		assertEquals("1\n", rows(db.query("SELECT a FROM script")));
		assertFalse(db.executeSQLFile(new File("missing.sql")));
	}
}
