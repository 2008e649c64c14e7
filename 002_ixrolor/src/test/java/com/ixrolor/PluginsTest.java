/*
 * Starts a test server with three plug-in jars and checks each one's load and shutdown lines, the
 * /plugins listing and a plug-in command. A second test puts a file that is not a jar in plugins/
 * and checks it is reported while the remaining plug-in still starts.
 */
package com.ixrolor;

import com.vallabex.game.net.TestClient;
import com.vallabex.game.net.TestServer;

import org.junit.Test;

/** The server loads, starts and stops every plug-in in plugins/. */
public class PluginsTest {

	@Test
	public void allThreePlugInsLoadServePlayersAndStop() throws Exception {
		try (TestServer server = Plugins.all().start()) {
			server.waitFor("Permissions plugin loaded!");
			server.waitFor("MoreCommands plugin loaded!");
			// waitFor takes a regular expression, so the brackets are escaped.
			server.waitFor("\\[PolyTerra\\] Starting PolyTerra...");
			server.waitFor("Plugins loaded!");
			try (TestClient alice = new TestClient(server.port, "alice").joined()) {
				alice.chat("/plugins");
				alice.awaitChat("Running Plugins:");
				// The listing line that names the third plug-in must also name the other two.
				String names = alice.awaitChat("PolyTerra");
				for (String name : new String[] { "Permissions", "MoreCommands" }) {
					if (!names.contains(name)) {
						throw new AssertionError(names);
					}
				}
				alice.chat("/levels");
				alice.awaitChat("Levels page 1 out of 1");
			}
			server.stop();
			server.waitFor("Permissions plugin destroyed!");
			server.waitFor("MoreCommands plugin destroyed!");
			server.waitFor("\\[PolyTerra\\] Done!");
		}
	}

	@Test
	public void aJarWithoutPluginInfoIsSkipped() throws Exception {
		try (TestServer server = Plugins.server("PolyTerra")) {
			server.write("plugins/broken.jar", "not a jar");
			server.start();
			server.waitFor("Failed to load plugin broken.jar");
			server.waitFor("\\[PolyTerra\\] Starting PolyTerra...");
		}
	}
}
