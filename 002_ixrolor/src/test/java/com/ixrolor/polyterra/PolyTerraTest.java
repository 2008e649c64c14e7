/*
 * Drives the multi-level plug-in through chat commands from an op client and a second client. It
 * checks chat replies, files under plugins/PolyTerra/worlds and LevelFlush packets whose height
 * tells which level a client was sent. Tests cover create, load, join, return and unload; level
 * properties with autoload across a restart; rename and delete waiting for a yes or no answer; a
 * pending answer ended by leaving; and an occupied level that ticks while an empty one compresses.
 * One test uses a raw socket to watch a banned client being cut off.
 */
package com.ixrolor.polyterra;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrolor.Plugins;
import com.vallabex.game.net.TestClient;
import com.vallabex.game.net.TestServer;
import com.vallabex.game.net.packet.Packet0Identify;
import com.vallabex.game.net.packet.Packet4LevelFlush;
import com.vallabex.game.net.packet.Packet8SetTile;

import java.io.DataOutputStream;
import java.net.Socket;

import org.junit.Test;

/** The PolyTerra levels. */
public class PolyTerraTest {

	/**
	 * ops.txt is written before start so the first client is an op when it joins.
	 */
	static TestServer server() throws Exception {
		TestServer server = Plugins.all();
		server.write("ops.txt", "alice");
		return server.start();
	}

	static void create(TestClient alice, String name) throws Exception {
		// The middle size, 48, is the height the LevelFlush checks expect for the new level, while
		// the main level flushes with 64.
		alice.chat("/create " + name + " flat 64 48 64 011110");
		alice.awaitChat("Created!");
	}

	static void joinLevel(TestClient player, String command, int height) throws Exception {
		player.clear();
		player.chat(command);
		player.awaitChat("Joined!");
		// Waiting for the flush with the expected height shows which level was actually sent, not
		// just the chat reply.
		player.await(Packet4LevelFlush.class, p -> p.height == height);
	}

	@Test
	public void aRefusedClientIsDisconnected() throws Exception {
		try (TestServer server = Plugins.all()) {
			server.write("bans.txt", "carol");
			server.start();
			try (Socket carol = new Socket("127.0.0.1", server.port)) {
				// An identify packet with an empty key is written straight to the socket.
				new Packet0Identify("carol", "").sendPacket(new DataOutputStream(carol.getOutputStream()));
				// The 10 s timeout makes read throw if the server never closes the connection;
				// reading to -1 shows it did.
				carol.setSoTimeout(10000);
				while (carol.getInputStream().read() != -1) {
				}
			}
			server.waitFor("carol has disconnected.");
		}
	}

	@Test
	public void createLoadJoinReturnAndUnload() throws Exception {
		try (TestServer server = server();
				TestClient alice = new TestClient(server.port, "alice").joined();
				TestClient bob = new TestClient(server.port, "bob").joined()) {
			create(alice, "moon");
			assertTrue(server.file("plugins/PolyTerra/worlds/moon.dat").exists());
			alice.chat("/join moon");
			// Joining before /load is refused.
			alice.awaitChat("The level \"moon\" is not loaded");
			alice.chat("/load moon");
			alice.awaitChat("Loaded!");
			alice.chat("/levels");
			// Parentheses are escaped because awaitChat takes a regular expression.
			alice.awaitChat("moon&f: moon \\(0 playing\\)");
			// Page 0 gets the last-page reply and a non-number gets the usage line.
			alice.chat("/levels 0");
			alice.awaitChat("You have reached the last page");
			alice.chat("/levels one");
			alice.awaitChat("/levels \\[page\\]");
			joinLevel(alice, "/join moon", 48);
			joinLevel(bob, "/j moon", 48);
			alice.awaitChat("bob &5has joined the level!");
			joinLevel(alice, "/return", 64);
			bob.clear();
			// Unloading the level the second client is in sends it back to the main level, seen as
			// a flush with height 64.
			alice.chat("/unload moon");
			alice.awaitChat("Unloaded!");
			bob.awaitChat("The world you were in was unloaded,");
			bob.await(Packet4LevelFlush.class, p -> p.height == 64);
			// The second client is not an op, so creating a level is denied.
			bob.chat("/create mars");
			bob.awaitChat("You do not have permission");
		}
	}

	@Test
	public void propertiesAutoloadAndTheSaveAtExit() throws Exception {
		try (TestServer server = server()) {
			try (TestClient alice = new TestClient(server.port, "alice").joined()) {
				create(alice, "moon");
				alice.chat("/load moon");
				alice.awaitChat("Loaded!");
				alice.chat("/setproperty moon autoload true");
				alice.awaitChat("Property Set!");
				alice.chat("/setproperty moon flying true");
				alice.chat("/setproperty moon motd Hello world");
				alice.chat("/getproperties moon");
				alice.awaitChat("motd: Hello world");
				alice.awaitChat("autoload: true");
				alice.awaitChat("flying: true");
				alice.chat("/setproperty moon colour red");
				// The reply names the property with its first letter capitalised, then lists the
				// valid ones.
				alice.awaitChat("Invalid property Colour");
				alice.awaitChat("Properties: autoload, tick");
			}
			server.stop();
			// Stopping saves the properties to moon.properties, and the next start loads the level
			// because autoload is true.
			server.waitFor("\\[PolyTerra\\] Saving on exit...");
			assertTrue(server.read("plugins/PolyTerra/worlds/moon.properties").contains("autoload=true"));
			assertTrue(server.read("plugins/PolyTerra/worlds/moon.properties").contains("flying=true"));
			server.start();
			server.waitFor("\\[PolyTerra\\] Loaded level moon");
		}
	}

	@Test
	public void renameAndDeleteWaitForYesOrNo() throws Exception {
		try (TestServer server = server();
				TestClient alice = new TestClient(server.port, "alice").joined();
				TestClient bob = new TestClient(server.port, "bob").joined()) {
			create(alice, "moon");
			alice.chat("/rename moon sun");
			alice.awaitChat("Are you sure\\? Use the command /yes or /no");
			// another player's command is no answer
			bob.chat("/levels");
			bob.awaitChat("Levels page 1");
			alice.chat("/yes");
			alice.awaitChat("Renamed!");
			assertTrue(server.file("plugins/PolyTerra/worlds/sun.dat").exists());
			assertFalse(server.file("plugins/PolyTerra/worlds/moon.dat").exists());
			alice.chat("/delete sun");
			// /no cancels the deletion and the file stays.
			alice.chat("/no");
			alice.awaitChat("Cancelled!");
			assertTrue(server.file("plugins/PolyTerra/worlds/sun.dat").exists());
			alice.chat("/delete sun");
			alice.chat("/yes");
			alice.awaitChat("Deleted!");
			assertFalse(server.file("plugins/PolyTerra/worlds/sun.dat").exists());
			// A name with a path in it is refused, as is a size of 60, which is not a multiple of
			// 16.
			alice.chat("/create ../out");
			alice.awaitChat("That filename is not valid!");
			alice.chat("/create x flat 60 48 64");
			alice.awaitChat("The level size must be a multiple of 16!");
		}
	}

	@Test
	public void aPendingConfirmationEndsWhenThePlayerLeaves() throws Exception {
		try (TestServer server = server()) {
			try (TestClient alice = new TestClient(server.port, "alice").joined()) {
				create(alice, "moon");
				alice.chat("/delete moon");
				alice.awaitChat("Are you sure");
			}
			// After the client with the pending delete leaves, a console command shows the server
			// still runs and the file was not deleted.
			server.waitFor("alice has disconnected");
			server.command("version");
			server.waitFor("Default Server v");
			assertTrue(server.file("plugins/PolyTerra/worlds/moon.dat").exists());
		}
	}

	@Test
	public void occupiedLevelsTickAndEmptyOnesCompress() throws Exception {
		try (TestServer server = server(); TestClient alice = new TestClient(server.port, "alice").joined()) {
			create(alice, "moon");
			alice.chat("/load moon");
			alice.awaitChat("Loaded!");
			// With cancompress on, the loaded but empty level reports iscompressed true; joining
			// it uncompresses it.
			alice.chat("/setproperty moon cancompress true");
			alice.chat("/getproperties moon");
			alice.awaitChat("iscompressed: true");
			joinLevel(alice, "/join moon", 48);
			alice.awaitChat("Uncompressing...");
			alice.moveTo(10, 35, 10);
			// Tile 10 is placed with tile 1 on top; a SetTile with id 11 two tiles away shows the
			// level ticking while occupied.
			alice.setTile(10, 33, 10, 10);
			alice.setTile(10, 34, 10, 1);
			alice.await(Packet8SetTile.class, p -> p.x == 12 && p.y == 33 && p.z == 10 && p.id == 11);
			joinLevel(alice, "/return", 64);
			// Half a second after the client returns, the empty level reports compressed again.
			Thread.sleep(500);
			alice.chat("/getproperties moon");
			alice.awaitChat("iscompressed: true");
		}
	}
}
