/*
 * Runs a separate master server process for each test and points a test server's heartbeat at it,
 * then checks the server's log, its server-id.txt and its player verification. Before each test a
 * free local port is found and the master is launched from its source file with that port. Its
 * combined output goes to a temp log, and setup polls until the port accepts connections; after
 * each test the process is killed. The name-check test reads that log to recover the salt the
 * server posted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.vallabex.game.net.TestServer;

import java.io.File;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The heartbeat, against the master server stand-in in stubs/. */
public class HeartbeatTest {
	private Process master;
	private int masterPort;
	private File masterLog;

	@Before
	public void startMaster() throws Exception {
		// Port 0 makes the OS pick a free port; the socket is closed at once so the child process
		// can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			masterPort = s.getLocalPort();
		}
		masterLog = File.createTempFile("master", ".txt");
		// The current JVM's java launcher runs the .java source file directly, resolved against
		// the working directory, with the port as its only argument.
		master = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				new File("../stubs/MasterServer.java").getPath(), String.valueOf(masterPort))
				.redirectErrorStream(true).redirectOutput(masterLog).start();
		// Up to 100 connect attempts 100 ms apart, about ten seconds; the first success returns,
		// and after the last failure the method returns without an error.
		for (int i = 0; i < 100; i++) {
			try (java.net.Socket s = new java.net.Socket("127.0.0.1", masterPort)) {
				return;
			} catch (java.io.IOException notYet) {
				Thread.sleep(100);
			}
		}
	}

	@After
	public void stopMaster() {
		master.destroyForcibly();
	}

	/**
	 * Clearing jvmArgs first means the heartbeat URL property is the only JVM argument the test
	 * server gets.
	 */
	TestServer server(String... properties) throws Exception {
		TestServer server = new TestServer(properties);
		server.jvmArgs.clear();
		server.jvmArgs.add("-Dheartbeat.url=http://127.0.0.1:" + masterPort + "/API/heartbeat");
		return server;
	}

	@Test
	public void theServerIdIsLoggedAndWrittenAndChangesWithTheSalt() throws Exception {
		try (TestServer server = server().start()) {
			server.waitFor("Success! Your server ID is:");
			// The pattern needs "[INFO]" followed by 32 hex digits; substring(6) drops those six
			// prefix characters and trim removes surrounding whitespace.
			String id = server.waitFor("\\[INFO\\][0-9a-f]{32}").substring(6).trim();
			assertEquals(id, server.read("server-id.txt"));
			server.command("resalt");
			server.waitFor("Your ID has changed to:");
			String[] lines = server.output().split("\n");
			String changed = null;
			// The loop stops one line short so lines[i + 1] stays in range; if the message appears
			// more than once the last match wins.
			for (int i = 0; i < lines.length - 1; i++) {
				if (lines[i].contains("Your ID has changed to:")) {
					changed = lines[i + 1].substring(6).trim();
				}
			}
			assertNotEquals(id, changed);
			// [\s\S]* spans line breaks, so this waits for the phrase to have been logged twice,
			// once per ID, before the file is read.
			server.waitFor("this is also in server-id.txt[\\s\\S]*this is also in server-id.txt");
			assertEquals(changed, server.read("server-id.txt"));
		}
	}

	/** The name check: mppass is the SHA-256 of salt + name + salt, with the salt posted here. */
	@Test
	public void aNameCheckedWithTheSaltPasses() throws Exception {
		try (TestServer server = server("verify-local=true").start()) {
			server.waitFor("Success! Your server ID is:");
			java.util.regex.Matcher salt = java.util.regex.Pattern.compile("salt=([A-Za-z0-9]+)")
					.matcher(new String(java.nio.file.Files.readAllBytes(masterLog.toPath())));
			org.junit.Assert.assertTrue(salt.find());
			// Both clients send this pass, but it is built from the first client's name, so the
			// second name fails the check and is disconnected with the quoted reason.
			String pass = LevelFile.sha256Hex(salt.group(1) + "alice" + salt.group(1));
			new com.vallabex.game.net.TestClient(server.port, "alice", pass).joined().close();
			assertEquals("Unable to verify user",
					new com.vallabex.game.net.TestClient(server.port, "bob", pass).awaitDisconnect());
		}
	}

	static int refusals(TestServer server) throws Exception {
		// A limit of -1 keeps trailing empty strings, so a match at the very end is still counted:
		// "aXbX" split on "X" gives three pieces, two matches.
		return server.output().split("Heartbeat failed: Invalid heartbeat: missing name", -1).length - 1;
	}

	/** Each join sends a heartbeat at once; five refusals in a row end the heartbeat. */
	@Test
	public void refusedHeartbeatsAreLoggedAndFiveStopThem() throws Exception {
		// An empty server-name makes each heartbeat come back refused with the missing-name
		// message.
		try (TestServer server = server("server-name=").start()) {
			server.waitFor("Heartbeat failed: Invalid heartbeat: missing name");
			for (int joins = 0; joins < 5; joins++) {
				int before = refusals(server);
				new com.vallabex.game.net.TestClient(server.port, "p" + joins).joined().close();
				// a join at the same moment as a leave meets the player list's unlocked iteration
				server.waitFor("p" + joins + " has disconnected.");
				// Waits up to five seconds for a new refusal, but not once five are counted:
				// startup gives one and joins 0 to 3 give four more, so the fifth join is not
				// waited on.
				for (int i = 0; i < 50 && refusals(server) == before && before < 5; i++) {
					Thread.sleep(100);
				}
			}
			Thread.sleep(500);
			// Exactly five after the pause shows the fifth join sent no heartbeat.
			assertEquals(5, refusals(server));
		}
	}
}
