/*
 * Checks the library helpers on their own, without a server: TimeMgr's duration text and clock,
 * and executeSQLFile run against a scratch SQLite file.
 */
package de.cysavik.playervip;

import static de.cysavik.playervip.TestServer.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import lib.cysavik.sql.SQLite;
import lib.cysavik.time.TimeMgr;

import org.junit.jupiter.api.Test;

class LibTest {
	@Test
	void timeStrings() {
		TimeMgr time = new TimeMgr();
		assertEquals("0 Seconds", time.getTimeString(0));
		assertEquals("59 Seconds", time.getTimeString(59));
		assertEquals("2 Hours, 0 Minutes, 5 Seconds", time.getTimeString(7205));
		// The sum must read as one of each unit, so a year counts as 365 days and a month as 30.
		assertEquals("1 Years, 1 Months, 1 Days, 1 Hours, 1 Minutes, 1 Seconds", time.getTimeString(31536000 + 2592000 + 86400 + 3661));
		assertTrue(Math.abs(time.getunixtime() - System.currentTimeMillis() / 1000L) <= 1);
	}

	@Test
	void executeSQLFileStopsAtTheFirstEmptyResult() throws Exception {
		SQLite db = new SQLite("lib", "script");
		// Deleting the file first makes each run start without table t.
		new File("lib/script.db").delete();
		db.open();
		write("script.sql", "CREATE TABLE t(a INTEGER);\nINSERT INTO t\nVALUES(1);\nSELECT a FROM t WHERE a = 2;\nINSERT INTO t VALUES(3);\n");
		// The INSERT that spans two lines runs as one statement; the SELECT finds no row, so the
		// call returns false and the last INSERT does not run, which leaves only 1.
		assertFalse(db.executeSQLFile(new File("script.sql")));
		assertEquals("1\n", rows(db.query("SELECT a FROM t")));
		write("script.sql", "INSERT INTO t VALUES(4);\nSELECT a FROM t;\n");
		assertTrue(db.executeSQLFile(new File("script.sql")));
		assertFalse(db.executeSQLFile(new File("missing.sql")));
		db.close();
	}
}
