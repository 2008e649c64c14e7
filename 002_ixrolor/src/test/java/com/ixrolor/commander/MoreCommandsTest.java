/*
 * Drives the selection commands of the building plug-in through a client that runs a command and
 * then places two blocks as the corners. Each corner is sent with place(), and the chat replies
 * and SetTile packets show the result. Other tests cover the size limit granted in the permissions
 * file, a corrupt permissions file, a selection left pending at disconnect, the console and
 * running without a permissions plug-in.
 */
package com.ixrolor.commander;

import static org.junit.Assert.assertEquals;

import com.ixrolor.Plugins;
import com.vallabex.game.net.TestClient;
import com.vallabex.game.net.TestServer;
import com.vallabex.game.net.packet.Packet8SetTile;

import org.junit.Test;

/** Cuboid, replace and undo by two placed blocks. */
public class MoreCommandsTest {

	/**
	 * The 150 ms pause lets the server handle one corner before the next is sent.
	 */
	static void place(TestClient player, int x, int y, int z, int id) throws Exception {
		player.setTile(x, y, z, id);
		Thread.sleep(150);
	}

	@Test
	public void cuboidThenUndo() throws Exception {
		try (TestServer server = Plugins.all()) {
			server.write("ops.txt", "alice");
			server.start();
			try (TestClient alice = new TestClient(server.port, "alice").joined()) {
				alice.moveTo(10, 35, 10);
				alice.chat("/cuboid 5");
				alice.awaitChat("Place two blocks");
				// Corners x 10 to 12, y 33 to 34, z 10 to 11 span 3 * 2 * 2 = 12 blocks, the count
				// in the reply.
				place(alice, 10, 33, 10, 1);
				alice.awaitChat("Placed position 1, using ID = 5");
				place(alice, 12, 34, 11, 1);
				alice.awaitChat("Finished cuboid! Changed 12 blocks.");
				alice.await(Packet8SetTile.class, p -> p.x == 12 && p.y == 34 && p.z == 11 && p.id == 5);
				assertEquals(5, alice.tile(10, 33, 10));
				alice.chat("/undo");
				alice.awaitChat("Undo complete!");
				// One undo puts air back at the far corner; the second finds nothing left.
				alice.await(Packet8SetTile.class, p -> p.x == 12 && p.y == 34 && p.z == 11 && p.id == 0);
				alice.chat("/undo");
				alice.awaitChat("Nothing left to undo!");
			}
		}
	}

	@Test
	public void replaceWithinTheSizeLimitOnly() throws Exception {
		try (TestServer server = Plugins.all()) {
			// The default group gets every building permission and a replace size of 9.
			server.write("plugins/Permissions/perms.json", "{\"group\": {\"*\": [\"morecommands.building.*\","
					+ " \"morecommands.building.replace.size.9\"]}, \"player\": {}}");
			server.start();
			try (TestClient bob = new TestClient(server.port, "bob").joined()) {
				bob.moveTo(10, 35, 10);
				bob.chat("/r 2 1");
				// Corners x 10 to 12 and z 10 to 12 give a 3 by 3 footprint of 9, within the
				// limit; the reply counts the 9 tiles changed from 2 to 1.
				place(bob, 10, 33, 10, 1);
				bob.awaitChat("Placed position 1");
				place(bob, 12, 32, 12, 1);
				bob.awaitChat("Finished replacement! Changed 9 blocks.");
				bob.await(Packet8SetTile.class, p -> p.x == 11 && p.y == 32 && p.z == 11 && p.id == 1);
				bob.moveTo(21, 35, 21);
				bob.chat("/replace 2 1");
				// Corners 20 to 23 on x and z give a 4 by 4 footprint of 16, over the limit of 9.
				place(bob, 20, 33, 20, 1);
				place(bob, 23, 32, 23, 1);
				bob.awaitChat("Replacement area too large: 16");
				bob.awaitChat("Your maximum: 9");
				bob.chat("/replace 2");
				bob.awaitChat("Usage:");
				bob.chat("/undo alice");
				bob.awaitChat("alice doesn't exist or is ambiguous");
			}
		}
	}

	@Test
	public void anOpSelectsWithoutASizeLimitWhenThePermissionsAreCorrupt() throws Exception {
		try (TestServer server = Plugins.all()) {
			// Broken JSON makes the plug-in warn, yet the op listed in ops.txt still starts a
			// selection.
			server.write("plugins/Permissions/perms.json", "{ not json");
			server.write("ops.txt", "alice");
			server.start();
			try (TestClient alice = new TestClient(server.port, "alice").joined()) {
				alice.chat("/z 5");
				alice.awaitChat("Permissions are corrupt or not in JSON format,");
				alice.awaitChat("Place two blocks");
			}
		}
	}

	@Test
	public void aPendingSelectionIsDroppedWhenThePlayerLeaves() throws Exception {
		try (TestServer server = Plugins.all()) {
			server.write("ops.txt", "alice");
			server.start();
			try (TestClient alice = new TestClient(server.port, "alice").joined()) {
				alice.chat("/z");
				alice.awaitChat("Place two blocks");
			}
			// Leaving with a selection pending makes the server log that it unregisters the
			// pending event.
			server.waitFor("Unregistering dangling event");
		}
	}

	@Test
	public void theConsoleIsRefusedAndGoesOn() throws Exception {
		try (TestServer server = Plugins.all().start()) {
			server.command("z 1");
			server.command("r 1 2");
			server.command("broadcast next");
			server.waitFor("BROADCAST: next");
			// Split without a limit gives pieces equal to matches plus one, so 3 means both
			// selection commands were refused and the broadcast after them still ran.
			assertEquals(3, server.output().split("You cannot use this command from the console!").length);
		}
	}

	@Test
	public void withoutPermissionsItUnloadsItself() throws Exception {
		// With only this plug-in installed it unloads itself, after which its command is unknown.
		try (TestServer server = Plugins.server("MoreCommands").start()) {
			server.waitFor("You need a permissions plugin to use MoreCommands");
			server.waitFor("MoreCommands plugin destroyed!");
			server.command("cuboid");
			server.waitFor("Command \"cuboid\" is invalid");
		}
	}
}
