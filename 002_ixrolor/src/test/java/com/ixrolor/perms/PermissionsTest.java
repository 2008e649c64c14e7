/*
 * Checks how the Permissions plug-in decides each command for clients with and without entries in
 * perms.json. allowed() runs a command and then /uptime as a marker, and tests whether a denial
 * came before the marker's reply. Further tests check the default file written on first start and
 * that a corrupt or empty file denies and warns.
 */
package com.ixrolor.perms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrolor.Plugins;
import com.vallabex.game.net.TestClient;
import com.vallabex.game.net.TestServer;

import org.json.JSONObject;
import org.junit.Test;

/** The Permissions plug-in answers every permission request. */
public class PermissionsTest {

	/**
	 * Group "*" applies to everyone; player entries add permissions, remove them with a leading
	 * "-", and list extra groups, one of which does not exist.
	 */
	static final String PERMS = "{\"group\": {\"*\": [\"social.*\", \"server.public.*\"],"
			+ " \"builders\": [\"server.admin.*\", \"+server.public.version\"]},"
			+ " \"player\": {\"bob\": {\"perms\": [\"server.building.tree\", \"-server.public.seed\"]},"
			+ " \"carol\": {\"perms\": [\"-server.public.version\"], \"groups\": [\"builders\", \"nosuchgroup\"]},"
			+ " \"erin\": {\"perms\": [\"-server.public.seed\"]}}}";

	static void allowed(TestClient player, String command, boolean allowed) throws Exception {
		player.clear();
		player.chat(command);
		// Chat is awaited up to this marker's reply before checking for a denial of the previous
		// command.
		player.chat("/uptime");
		player.awaitChat("Up for");
		assertTrue(command, player.hasChat("You do not have permission") != allowed);
	}

	@Test
	public void groupsPlayerEntriesWildcardsAndAdminsDecide() throws Exception {
		try (TestServer server = Plugins.server("Permissions")) {
			server.write("plugins/Permissions/perms.json", PERMS);
			server.write("ops.txt", "erin");
			server.start();
			try (TestClient bob = new TestClient(server.port, "bob").joined();
					TestClient carol = new TestClient(server.port, "carol").joined();
					TestClient dave = new TestClient(server.port, "dave").joined();
					TestClient erin = new TestClient(server.port, "erin").joined()) {
				// With no player entry, the default group alone allows /seed and not /tree.
				allowed(dave, "/seed", true);
				allowed(dave, "/tree", false);
				allowed(bob, "/seed", false);
				allowed(bob, "/tree", true);
				// The builders group grants the admin command, and its "+" entry allows /version
				// despite the player's "-" entry.
				allowed(carol, "/setall 60 60", true);
				allowed(carol, "/version", true);
				// The op passes despite the player's "-server.public.seed" entry.
				allowed(erin, "/seed", true);
			}
			// The console command still runs and reports the unknown name.
			server.command("kick nobody");
			server.waitFor("nobody doesn't exist or is ambiguous");
		}
	}

	@Test
	public void theDefaultFileIsCreated() throws Exception {
		try (TestServer server = Plugins.server("Permissions").start()) {
			JSONObject perms = new JSONObject(server.read("plugins/Permissions/perms.json"));
			assertTrue(perms.getJSONObject("group").getJSONArray("*").toList().contains("server.public.*"));
			assertTrue(perms.getJSONObject("player").isEmpty());
		}
	}

	@Test
	public void aCorruptOrEmptyFileDeniesAndTellsThePlayer() throws Exception {
		for (String perms : new String[] { "{ not json", "" }) {
			try (TestServer server = Plugins.server("Permissions")) {
				server.write("plugins/Permissions/perms.json", perms);
				server.start();
				try (TestClient dave = new TestClient(server.port, "dave").joined()) {
					dave.chat("/seed");
					dave.awaitChat("Permissions are corrupt or not in JSON format,");
					dave.awaitChat("You do not have permission");
					// No chat line may consist of just "&b" and an integer.
					assertFalse(dave.hasChat("^&b-?[0-9]+$"));
				}
			}
		}
	}
}
