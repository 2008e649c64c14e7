/*
 * Checks how the server starts from a bare folder. With "nogui" it writes default properties,
 * including the free port it was given, creates the level file and the three list files, and logs
 * to logs/latest.log while leaving server.log empty or absent. With "termonly" it logs to
 * server.log and makes no logs folder. A start that fails still shuts down in order and saves the
 * lists, and an unparseable property value is replaced by its default and written back.
 */
package com.vallabex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallabex.game.net.TestServer;

import java.io.File;
import java.io.FileReader;
import java.util.Properties;

import org.junit.Test;

/** Start, properties, level, lists and log. */
public class StartTest {

	@Test
	public void noguiWritesDefaultsLevelListsAndLatestLog() throws Exception {
		try (TestServer server = new TestServer()) {
			server.start("nogui");
			Properties props = new Properties();
			props.load(new FileReader(server.file("server.properties")));
			assertEquals("20", props.getProperty("max-players"));
			assertEquals("CURRENT", props.getProperty("generator"));
			assertEquals(String.valueOf(server.port), props.getProperty("server-port"));
			for (String name : new String[] { "server-level.lvl", "ops.txt", "bans.txt", "banip.txt" }) {
				assertTrue(name, server.file(name).exists());
			}
			server.stop();
			assertTrue(server.read("logs/latest.log").contains("Waiting for connections..."));
			// server.log may exist, but only if it is empty.
			assertFalse(server.file("server.log").exists() && server.read("server.log").length() > 0);
		}
	}

	@Test
	public void termonlyLogsToServerLog() throws Exception {
		try (TestServer server = new TestServer()) {
			server.start("termonly");
			server.stop();
			assertTrue(server.read("server.log").contains("Shut down!"));
			assertFalse(new File(server.dir, "logs").exists());
		}
	}

	@Test
	public void aStartThatFailsStillShutsDownAndSavesTheLists() throws Exception {
		// The negative width keeps the server from ever listening, so start() throws an
		// AssertionError once the process ends without that line.
		try (TestServer server = new TestServer("level-width=-16")) {
			try {
				server.start();
			} catch (AssertionError neverListens) {
			}
			assertTrue(server.waitForExit());
			server.waitFor("Shut down!");
			assertTrue(server.file("ops.txt").exists());
		}
	}

	@Test
	public void anUnparseableValueIsReplacedByTheDefault() throws Exception {
		try (TestServer server = new TestServer("max-players=many")) {
			server.start();
			// The bad max-players value is reported, and the rewritten file holds the default 20.
			server.waitFor("Invalid value in property file, generating new...");
			Properties props = new Properties();
			props.load(new FileReader(server.file("server.properties")));
			assertEquals("20", props.getProperty("max-players"));
		}
	}
}
