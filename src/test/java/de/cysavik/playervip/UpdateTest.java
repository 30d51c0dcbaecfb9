/*
 * Checks the update check against the version list served from updates.properties, where 2.1.0
 * counts as newer than the plug-in's 2.0.0 and 2.0.0 does not.
 */
package de.cysavik.playervip;

import static de.cysavik.playervip.TestServer.*;

import org.junit.jupiter.api.Test;

class UpdateTest {
	@Test
	void aNewerListedVersionIsReported() throws Exception {
		start(null).stop();
		// Written after start, which deletes the file, and read by restart, which keeps it.
		write("updates.properties", "playervip=2.1.0\n");
		TestServer s = restart();
		assertContains(s.output(), "[INFO] [PlayerVIP] New Version is available!");
		assertContains(s.run("vip update", "op Bob", "join Bob"), "[INFO] [PlayerVIP] New Version is available", "[Bob] [PlayerVIP] New Version is available");
	}

	@Test
	void theSameVersionIsNotNew() throws Exception {
		TestServer s = start(null);
		write("updates.properties", "playervip=2.0.0\n");
		assertContains(s.run("vip update", "op Bob", "join Bob", "as Bob vip update"), "[INFO] [PlayerVIP] No new Version found!", "[Bob] [PlayerVIP] No new Version found");
	}
}
