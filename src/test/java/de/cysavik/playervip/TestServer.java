/*
 * Runs the server inside the test JVM for each test and gives helpers to drive and inspect it.
 * start wipes plugins/ and writes a config, restart keeps the folder, and both stop the previous
 * server held in current. Standard output is redirected into one buffer per server, so run and
 * await read what the plug-in and the Vault services print.
 */
package de.cysavik.playervip;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import lib.cysavik.sql.SQLite;
import lib.cysavik.time.TimeMgr;

import org.bukkit.Server;

import standin.UpdateService;

// The stand-in server in-process: the server folder is the working folder (target/server), the plug-in comes from
// the class path's plugin.yml, console lines go in and standard output comes out.
class TestServer {
	static final String V4 = "ConfigFileVersion: 4\n";
	static final String SQLITE = V4 + "EnableFeatures: {SQLite: true}\n";
	static final TimeMgr TIME = new TimeMgr();
	/**
	 * Matches codes printed as four groups of four letters or digits, such as AAAA-BBBB-CCCC-DDDD.
	 */
	private static final Pattern CODE = Pattern.compile("[A-Za-z0-9]{4}(-[A-Za-z0-9]{4}){3}");
	private static TestServer current;

	static {
		// Serves the version list from updates.properties and routes HTTP through that service as
		// a proxy, so the plug-in's update check goes to it.
		try {
			int port = UpdateService.start(new File("updates.properties"));
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	final Server server;

	// A new server on a fresh folder; config.yml holds config when it is not null
	static TestServer start(String config) throws Exception {
		stopCurrent();
		if (new File("plugins").exists()) {
			try (Stream<java.nio.file.Path> files = Files.walk(new File("plugins").toPath())) {
				// Reverse order deletes the files in a folder before the folder itself, since
				// File.delete fails on a folder that is not empty.
				files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		// Each start begins without a version list, so an update test must write the list after
		// start.
		new File("updates.properties").delete();
		if (config != null) {
			write("plugins/PlayerVIP/config.yml", config);
		}
		return restart();
	}

	// A new server on the folder as it is
	static TestServer restart() throws Exception {
		stopCurrent();
		current = new TestServer();
		return current;
	}

	private static void stopCurrent() {
		if (current != null) {
			current.stop();
		}
	}

	private TestServer() throws Exception {
		// Output is captured from before loading, so the startup messages are in output.
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		server = new Server();
		server.getPluginManager().loadPlugin(getClass().getClassLoader().getResource("plugin.yml"), getClass().getClassLoader());
		server.getPluginManager().enablePlugins();
	}

	void stop() {
		server.stop();
	}

	String output() {
		return out.toString(StandardCharsets.UTF_8);
	}

	// Runs console lines; returns what they printed
	String run(String... lines) {
		// The mark is taken before the lines run, so the result holds only their output; each line
		// runs in turn under the server lock.
		int mark = output().length();
		for (String line : lines) {
			server.line(line);
		}
		return output().substring(mark);
	}

	// Waits up to ten seconds for text in the output
	void await(String text) throws InterruptedException {
		// Polls every 100 ms; on timeout, the failure message shows the whole output.
		for (int i = 0; i < 100 && !output().contains(text); i++) {
			Thread.sleep(100);
		}
		assertTrue(output().contains(text), text + " not in:\n" + output());
	}

	static void write(String path, String text) throws IOException {
		// getAbsoluteFile keeps a bare file name such as script.sql from having a null parent.
		new File(path).getAbsoluteFile().getParentFile().mkdirs();
		Files.writeString(new File(path).toPath(), text);
	}

	static void edit(String path, String from, String to) throws IOException {
		String text = Files.readString(new File(path).toPath());
		assertTrue(text.contains(from), from + " not in " + path);
		Files.writeString(new File(path).toPath(), text.replace(from, to));
	}

	static List<String> codes(String text) {
		List<String> codes = new ArrayList<String>();
		Matcher matcher = CODE.matcher(text);
		while (matcher.find()) {
			codes.add(matcher.group());
		}
		return codes;
	}

	static void assertContains(String text, String... parts) {
		for (String part : parts) {
			if (!text.contains(part)) {
				fail(part + " not in:\n" + text);
			}
		}
	}

	// Rows of a query on plugins/PlayerVIP/VIPData.db, columns joined by '|', one line a row
	static String query(String sql) throws SQLException {
		SQLite db = new SQLite("plugins/PlayerVIP", "VIPData");
		db.open();
		try {
			// Opens a separate connection on the same file and closes it even when the query
			// throws.
			return rows(db.query(sql));
		} finally {
			db.close();
		}
	}

	static String rows(ResultSet rs) throws SQLException {
		StringBuilder rows = new StringBuilder();
		while (rs.next()) {
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				// A null column value is appended as the text null.
				rows.append(i > 1 ? "|" : "").append(rs.getString(i));
			}
			rows.append("\n");
		}
		return rows.toString();
	}
}
