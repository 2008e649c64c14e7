/*
 * Tests what players do over the game protocol against a server process whose level is made
 * predictable. flatServer writes property lines that switch off every optional generation feature,
 * so the level is stone and dirt under grass at y 32 with air above. TestClient instances join it,
 * act, and wait for the packets or chat the others receive. idOf recovers the entity id under
 * which one player sees another, taken from spawn packets. The tests cover the server info and
 * level sent on joining, join refusals, duplicate names, the chat format, building and its limits,
 * a tile that cannot be removed, the relay of moves and teleports, and sign entities.
 */
package com.vallabex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.vallabex.game.net.TestClient;
import com.vallabex.game.net.TestServer;
import com.vallabex.game.net.packet.Packet0Identify;
import com.vallabex.game.net.packet.Packet11EntityReplication;
import com.vallabex.game.net.packet.Packet5PlayerSpawn;
import com.vallabex.game.net.packet.Packet6EntityPosition;
import com.vallabex.game.net.packet.Packet7EntityTeleport;
import com.vallabex.game.net.packet.Packet8SetTile;
import com.vallabex.game.net.packet.Packet9Chat;

import java.io.DataOutputStream;
import java.net.Socket;

import org.junit.Test;

/** Joining, chat, building, moving and signs, by players over the protocol. */
public class PlayerTest {

	/** A flat level: stone, dirt, grass at y 32, air above. */
	static TestServer flatServer(String... more) throws Exception {
		// These lines are written first and the caller's extra lines after them, in the order
		// given.
		String[] props = { "generator=FLAT", "plants-gen=false", "sands-gen=false", "caves-gen=false",
				"liquids-gen=false", "ores-gen=false" };
		// For example, with two extra lines the array holds the six flags followed by those two,
		// eight lines in all.
		String[] all = new String[props.length + more.length];
		System.arraycopy(props, 0, all, 0, props.length);
		System.arraycopy(more, 0, all, props.length, more.length);
		return new TestServer(all);
	}

	static int idOf(TestClient viewer, String name) throws InterruptedException {
		// Id 0 marks the viewer's own spawn, so requiring id > 0 picks out the other player; await
		// fails after 20 s if no such spawn arrives.
		return viewer.await(Packet5PlayerSpawn.class, p -> p.userName.equals(name) && p.id > 0).id;
	}

	@Test
	public void joiningSendsServerInfoLevelAndOtherPlayers() throws Exception {
		try (TestServer server = flatServer("server-name=Test Server", "server-desc=For tests").start();
				TestClient alice = new TestClient(server.port, "alice").joined()) {
			// The server's identify packet carries the server name in the username field and the
			// description in the mppass field.
			Packet0Identify info = alice.await(Packet0Identify.class, p -> true);
			assertEquals("Test Server", info.username);
			assertEquals("For tests", info.mppass);
			// One byte per tile on TestServer's default 64-cubed level, 262144 bytes once the
			// level is decompressed.
			assertEquals(64 * 64 * 64, alice.tiles.length);
			assertEquals(Block_GRASS, alice.tile(5, 32, 5));
			try (TestClient bob = new TestClient(server.port, "bob").joined()) {
				// Each player is told about the other, and the earlier player also gets join and
				// leave messages.
				idOf(alice, "bob");
				idOf(bob, "alice");
				alice.awaitChat("bob has joined the game.");
			}
			alice.awaitChat("bob has left the game.");
		}
	}

	static final int Block_GRASS = 2, Block_STONE = 1;

	@Test
	public void joinRefusals() throws Exception {
		// With verify-local=true the mppass is checked even for local connections, so "wrong" is
		// refused. Protocol versions 3 and 5 are refused as too old and too new.
		try (TestServer server = flatServer("max-players=1", "verify-local=true")) {
			server.write("bans.txt", "carol");
			server.start();
			Packet0Identify old = new Packet0Identify("dave", "");
			old.protocolVersion = 3;
			assertEquals("Your client is too old!", new TestClient(server.port, old).awaitDisconnect());
			Packet0Identify young = new Packet0Identify("dave", "");
			young.protocolVersion = 5;
			assertEquals("Your client is too new!", new TestClient(server.port, young).awaitDisconnect());
			assertEquals("Unable to verify user", new TestClient(server.port, "dave", "wrong").awaitDisconnect());
		}
		try (TestServer server = flatServer("max-players=1")) {
			server.write("bans.txt", "carol");
			server.start();
			// The ban list holds "carol" and refuses "Carol", so the ban check ignores case.
			assertEquals("You have been banned!", new TestClient(server.port, "Carol").awaitDisconnect());
			try (TestClient first = new TestClient(server.port, "erin").joined()) {
				// With max-players=1, frank is refused while erin is connected.
				assertEquals("Server full!", new TestClient(server.port, "frank").awaitDisconnect());
			}
		}
	}

	@Test
	public void aSecondSessionOfTheSameNameKicksTheFirst() throws Exception {
		try (TestServer server = flatServer().start();
				TestClient first = new TestClient(server.port, "alice").joined();
				TestClient second = new TestClient(server.port, "ALICE").joined()) {
			// Names are compared without regard to case, and the newer session stays while the
			// older one is kicked.
			assertEquals("Another player joined with your name!", first.awaitDisconnect());
		}
	}

	@Test
	public void chatReachesEveryoneWithAColouredName() throws Exception {
		try (TestServer server = flatServer().start();
				TestClient alice = new TestClient(server.port, "alice").joined();
				TestClient bob = new TestClient(server.port, "bob").joined()) {
			alice.chat("hello there");
			// A chat line is "<&", the colour code that computePlayerColor derives from the name,
			// the name, "&f> " and the message; the sender also receives it.
			assertEquals("<&" + com.vallabex.game.net.ServerHandler.computePlayerColor("alice") + "alice&f> hello there",
					bob.awaitChat("hello there"));
			alice.awaitChat("alice&f> hello there");
			alice.chat("/version");
			alice.awaitChat("Default Server v1.3_03");
			// The /version reply goes only to the player who asked for it.
			assertFalse(bob.hasChat("Default Server"));
			// a connection that has not identified can't chat
			try (Socket stranger = new Socket("127.0.0.1", server.port)) {
				new Packet9Chat("unverified").sendPacket(new DataOutputStream(stranger.getOutputStream()));
				Thread.sleep(500);
			}
			alice.chat("later");
			bob.awaitChat("later");
			assertFalse(bob.hasChat("unverified"));
		}
	}

	@Test
	public void plainNamesWithoutColorNames() throws Exception {
		try (TestServer server = flatServer("color-names=false").start();
				TestClient alice = new TestClient(server.port, "alice").joined()) {
			alice.chat("hi");
			// The anchored pattern shows the line has no colour codes when color-names is false.
			alice.awaitChat("^<alice> hi$");
		}
	}

	@Test
	public void buildingChangesTheLevelForOthersOnIt() throws Exception {
		try (TestServer server = flatServer().start();
				TestClient alice = new TestClient(server.port, "alice").joined();
				TestClient bob = new TestClient(server.port, "bob").joined()) {
			// alice moves next to the spot first, so that her placement passes the distance check.
			alice.moveTo(10, 34, 10);
			alice.setTile(10, 33, 10, Block_STONE);
			bob.await(Packet8SetTile.class, p -> p.x == 10 && p.y == 33 && p.z == 10 && p.id == Block_STONE);
			// Stopping here ends the server in order, before close() would kill the process
			// forcibly.
			server.stop();
		}
	}

	@Test
	public void buildingRefusals() throws Exception {
		try (TestServer server = flatServer().start();
				TestClient alice = new TestClient(server.port, "alice").joined()) {
			alice.moveTo(10, 34, 10);
			// 52 is not a placeable block: refused, and the air there is sent back
			alice.setTile(11, 33, 10, 52);
			alice.awaitChat("You cannot place this!");
			// The refusal comes with a set-tile packet that sends back the air that is really at
			// that spot.
			alice.await(Packet8SetTile.class, p -> p.x == 11 && p.id == 0);
			// air can't be removed
			Thread.sleep(100);
			alice.setTile(12, 40, 10, 0);
			alice.await(Packet8SetTile.class, p -> p.x == 12 && p.y == 40 && p.id == 0);
			// too fast
			for (int i = 0; i < 5; i++) {
				alice.setTile(10, 33 + i, 12, Block_STONE);
			}
			alice.awaitChat("You are clicking too fast! Slow down!");
			Thread.sleep(1100);
			// too far
			alice.setTile(60, 33, 60, Block_STONE);
			assertEquals("Cheat Detect: Distance", alice.awaitDisconnect());
		}
	}

	@Test
	public void modolithCannotBeRemoved() throws Exception {
		try (TestServer server = flatServer()) {
			server.write("ops.txt", "alice");
			server.start();
			try (TestClient alice = new TestClient(server.port, "alice").joined()) {
				alice.moveTo(10, 34, 10);
				// /solid is a toggle that only an op may use, which is why ops.txt is written
				// before start().
				alice.chat("/solid");
				alice.awaitChat("Now placing modolith!");
				alice.setTile(10, 33, 10, Block_STONE);
				// With the toggle on, a stone placement comes back as id 53.
				alice.await(Packet8SetTile.class, p -> p.x == 10 && p.y == 33 && p.id == 53);
				alice.chat("/solid");
				alice.awaitChat("No longer placing modolith!");
				// Dropping the earlier packets makes the next await see only the server's reply to
				// the removal, not the old id 53 packet.
				alice.clear();
				alice.setTile(10, 33, 10, 0);
				alice.await(Packet8SetTile.class, p -> p.x == 10 && p.y == 33);
				// The reply wrote 53 back into the client's copy of the level, so the removal was
				// refused.
				assertEquals(53, alice.tile(10, 33, 10));
			}
		}
	}

	@Test
	public void positionsAndTeleportsReachTheOthers() throws Exception {
		try (TestServer server = flatServer().start();
				TestClient alice = new TestClient(server.port, "alice").joined();
				TestClient bob = new TestClient(server.port, "bob").joined()) {
			int aliceId = idOf(bob, "alice");
			alice.moveTo(12.5f, 35, 7.25f);
			// bob sees alice's move under the id he knows her by, and the fractional coordinates
			// arrive exactly.
			bob.await(Packet6EntityPosition.class, p -> p.id == aliceId && p.x == 12.5f && p.z == 7.25f);
			alice.send(new Packet7EntityTeleport(0, 0, 0, 0, 1, 2));
			Packet7EntityTeleport own = alice.await(Packet7EntityTeleport.class, p -> p.id == 0);
			// The server answers a client's teleport packet by placing the player itself, at the
			// height written as 64 + 32, that is 96, with x and z inside the 64-wide level.
			assertEquals(64 + 32, own.y, 0);
			assertTrue(own.x >= 0 && own.x < 63 && own.z >= 0 && own.z < 63);
			bob.await(Packet7EntityTeleport.class, p -> p.id == aliceId && p.y == 96);
		}
	}

	@Test
	public void signsAreReplicatedAndOtherEntitiesRefused() throws Exception {
		try (TestServer server = flatServer().start();
				TestClient alice = new TestClient(server.port, "alice").joined();
				TestClient bob = new TestClient(server.port, "bob").joined()) {
			// Class id 5, the sign, is accepted and relayed, and id 0 is refused with a
			// disconnect.
			Packet11EntityReplication sign = new Packet11EntityReplication();
			sign.entityClassId = 5;
			sign.x = 10;
			sign.y = 40;
			sign.z = 10;
			alice.send(sign);
			Packet11EntityReplication seen = bob.await(Packet11EntityReplication.class, p -> p.entityClassId == 5);
			assertEquals(10, seen.x, 0);
			// The server gives the sign a text entry even though alice sent none.
			assertNotNull(seen.xt.get("text"));
			// it falls, and its moves are sent
			bob.await(Packet6EntityPosition.class, p -> p.id == seen.entityLevelId && p.y < 40);
			Packet11EntityReplication other = new Packet11EntityReplication();
			other.entityClassId = 0;
			alice.send(other);
			assertEquals("Client tried to send entity replication for non replicable entity", alice.awaitDisconnect());
		}
	}
}
