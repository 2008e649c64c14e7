/*
 * Drives the server's built-in commands end to end. Each test starts a flat-level server process
 * through TestServer and connects TestClient players. It then sends commands either as chat lines
 * that begin with "/" or as plain lines on the server's standard input, and waits for the expected
 * chat line, disconnect message, packet or console output. Operator rights come either from an
 * ops.txt written before start() or from the op command. Bans and IP bans are checked while
 * players are connected and again after a stop and a restart, by reading ops.txt, bans.txt and
 * banip.txt once the process has ended.
 */
package com.vallabex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallabex.game.net.TestClient;
import com.vallabex.game.net.TestServer;
import com.vallabex.game.net.packet.Packet7EntityTeleport;
import com.vallabex.game.net.packet.Packet8SetTile;

import org.junit.Test;

/** The built-in commands, the terminal, the operator and ban lists. */
public class CommandsTest {

	/**
	 * Covers the refusals in order: a non-op is denied, a missing argument prints the usage, an
	 * unknown command and an unknown player get their own messages, and a kick's reason becomes
	 * the kicked player's disconnect message.
	 */
	@Test
	public void commandsRunFromTheTerminalAndAnOpsChatAndRefuseOthers() throws Exception {
		try (TestServer server = PlayerTest.flatServer()) {
			// The list has to be on disk before start(), so that the booting server loads alice as
			// an operator.
			server.write("ops.txt", "alice");
			server.start();
			try (TestClient alice = new TestClient(server.port, "alice").joined();
					TestClient bob = new TestClient(server.port, "bob").joined()) {
				bob.chat("/kick alice");
				bob.awaitChat("You do not have permission for this command");
				alice.chat("/kick");
				alice.awaitChat("Usage:");
				// awaitChat treats its argument as a regex, so the brackets of the usage line are
				// escaped to match literally.
				alice.awaitChat("/kick <player> \\[reason\\]");
				alice.chat("/frobnicate");
				alice.awaitChat("Command \"frobnicate\" is invalid");
				alice.chat("/kick nobody");
				alice.awaitChat("nobody doesn't exist or is ambiguous");
				alice.chat("/kick bob Go away now");
				// Everything after the player name, spaces included, becomes the reason, and bob's
				// disconnect packet carries it unchanged.
				assertEquals("Go away now", bob.awaitDisconnect());
			}
		}
	}

	@Test
	public void terminalLinesRunAsConsoleCommands() throws Exception {
		try (TestServer server = PlayerTest.flatServer().start()) {
			// Console lines go to the process's standard input without a leading slash, and
			// waitFor scans out.txt for the reply.
			server.command("version");
			server.waitFor("Default Server v1.3_03 with API v0.2");
			server.command("broadcast");
			// A console command given without its argument prints its usage line.
			server.waitFor("/broadcast <message>");
		}
	}

	@Test
	public void opBanAndBanIpHoldAfterARestart() throws Exception {
		try (TestServer server = PlayerTest.flatServer().start()) {
			// The name is typed as "Bob" but saved as "bob", so ops.txt holds names in lower case.
			server.command("op Bob");
			server.command("ban carol");
			server.command("banip 10.1.2.3");
			server.command("banip 10.9.9.9");
			server.command("pardonip 10.9.9.9");
			server.waitFor("Pardoned IP /10.9.9.9");
			// stop() waits for the JVM to end, so the lists are fully written before their exact
			// contents are compared.
			server.stop();
			assertEquals("bob", server.read("ops.txt"));
			assertEquals("carol", server.read("bans.txt"));
			assertEquals("/10.1.2.3", server.read("banip.txt"));
			// The restarted server reads the saved lists back: bob is op with no new op command,
			// and carol is still banned.
			server.start();
			try (TestClient bob = new TestClient(server.port, "bob").joined()) {
				bob.chat("/seed");
				// An op may de-op themselves, and the refused /op that follows shows the change
				// applies at once.
				bob.chat("/deop bob");
				bob.awaitChat("De-opped bob");
				bob.awaitChat("You are no longer op!");
				bob.chat("/op bob");
				bob.awaitChat("You do not have permission for this command");
				// carol is refused during login, so the test waits for the disconnect instead of
				// calling joined().
				assertEquals("You have been banned!", new TestClient(server.port, "carol").awaitDisconnect());
			}
			server.stop();
			// The de-op made from chat was saved at the second stop, which leaves ops.txt empty.
			assertEquals("", server.read("ops.txt"));
		}
	}

	@Test
	public void bansDisconnectAndPardonsReadmit() throws Exception {
		try (TestServer server = PlayerTest.flatServer().start()) {
			try (TestClient carol = new TestClient(server.port, "carol").joined()) {
				server.command("ban carol");
				assertEquals("You have been banned!", carol.awaitDisconnect());
			}
			server.command("pardon carol");
			server.waitFor("Pardoned carol");
			try (TestClient carol = new TestClient(server.port, "carol").joined()) {
				server.command("banip carol");
				assertEquals("You have been banned!", carol.awaitDisconnect());
			}
			server.waitFor("Banned IP /127.0.0.1");
			// The server may close dave's socket before the identify packet is written, so the
			// constructor can throw IOException; the log line is what the test checks.
			try {
				new TestClient(server.port, "dave").close();
			} catch (java.io.IOException closedAtOnce) {
			}
			server.waitFor("IP was banned: /127.0.0.1");
			server.command("pardonip 127.0.0.1");
			server.waitFor("Pardoned IP /127.0.0.1");
			// joined() throws an AssertionError after 20 s if dave is never spawned, so this line
			// fails if the pardon did not take effect.
			new TestClient(server.port, "dave").joined().close();
		}
	}

	/**
	 * /help is paged: page 1 lists /ban but not /tree, page 3 lists /tree, and page 4 is past the
	 * end. /broadcast is refused to a non-op in chat but works from the console, where it reaches
	 * every player and is logged with a BROADCAST prefix.
	 */
	@Test
	public void helpWhoAndBroadcast() throws Exception {
		try (TestServer server = PlayerTest.flatServer().start();
				TestClient alice = new TestClient(server.port, "alice").joined();
				TestClient bob = new TestClient(server.port, "bob").joined()) {
			alice.chat("/help");
			alice.awaitChat("Help page 1 out of 3");
			alice.awaitChat("/ban: Bans a player's name");
			// hasChat only looks at packets already received and does not wait.
			assertFalse(alice.hasChat("/tree"));
			alice.chat("/help 3");
			alice.awaitChat("/tree: Spawn a tree where you are");
			alice.chat("/help 4");
			alice.awaitChat("You have reached the last page of the help command");
			alice.chat("/who");
			alice.awaitChat("Connected Players:");
			alice.awaitChat("alice, bob");
			bob.chat("/broadcast hi");
			bob.awaitChat("You do not have permission");
			server.command("broadcast Restart soon");
			alice.awaitChat("Restart soon");
			bob.awaitChat("Restart soon");
			server.waitFor("BROADCAST: Restart soon");
		}
	}

	/**
	 * Both players first report a position, because the teleport commands use the positions the
	 * server has recorded. A teleport packet with id 0 is the receiving player's own move.
	 */
	@Test
	public void teleportCommands() throws Exception {
		try (TestServer server = PlayerTest.flatServer()) {
			server.write("ops.txt", "alice");
			server.start();
			try (TestClient alice = new TestClient(server.port, "alice").joined();
					TestClient bob = new TestClient(server.port, "bob").joined()) {
				alice.moveTo(5, 40, 6);
				bob.moveTo(20, 35, 21);
				// The pause gives the server time to apply both position packets, since moves get
				// no reply to wait for.
				Thread.sleep(200);
				alice.chat("/tpto bob");
				alice.await(Packet7EntityTeleport.class, p -> p.id == 0 && p.x == 20 && p.z == 21);
				bob.moveTo(30, 35, 31);
				Thread.sleep(200);
				alice.chat("/tphere bob");
				// alice now stands at bob's earlier spot 20, 21, so /tphere brings bob there and
				// not to his newer 30, 31.
				bob.await(Packet7EntityTeleport.class, p -> p.id == 0 && p.x == 20 && p.z == 21);
				// The console has no position, so it can be neither the target of tphere nor the
				// one moved by tpto, but tp with two player names works from it.
				server.command("tphere alice");
				server.waitFor("You cannot teleport a player to the console!");
				server.command("tpto alice");
				server.waitFor("You cannot teleport the console!");
				server.command("tp alice bob");
				server.command("tp alice nobody");
				server.waitFor("nobody doesn't exist or is ambiguous");
				bob.chat("/tpto alice");
				bob.awaitChat("You do not have permission");
			}
		}
	}

	@Test
	public void buildingAndInformationCommands() throws Exception {
		// A 16 by 16 level makes the far corner of /setall land at 15, 15.
		try (TestServer server = PlayerTest.flatServer("level-width=16", "level-length=16")) {
			server.write("ops.txt", "alice");
			server.start();
			try (TestClient alice = new TestClient(server.port, "alice").joined()) {
				alice.moveTo(5.5f, 32.5f, 5.5f);
				Thread.sleep(200);
				alice.chat("/tree");
				alice.awaitChat("A tree has been spawned!");
				// The tree shows up as a set-tile packet one tile above the grass, offset from the
				// player's tile 5, 5.
				alice.await(Packet8SetTile.class, p -> p.x == 6 && p.z == 6 && p.y == 33 && p.id == 14);
				alice.chat("/setall 2 1");
				// /setall 2 1 turns every grass tile (2) into stone (1); the check is the far
				// corner at grass height 32.
				alice.await(Packet8SetTile.class, p -> p.x == 15 && p.z == 15 && p.y == 32 && p.id == 1);
				alice.chat("/seed");
				// The seed reply is "&b" followed by an optional minus sign and digits only; the
				// anchors hold because awaitChat's leading ".*" can then only match empty.
				alice.awaitChat("^&b-?[0-9]+$");
				alice.chat("/uptime");
				alice.awaitChat("Up for [0-9]+ ticks at 23 ticks per second");
				alice.chat("/plugins");
				alice.awaitChat("Running Plugins:");
				alice.chat("/resalt");
				alice.awaitChat("Generated new server salt");
				alice.chat("/stop");
				// A /stop from an op's chat ends the server JVM, and waitForExit reports whether
				// that happened within 30 s.
				assertTrue(server.waitForExit());
			}
		}
	}
}
