/*
 * Exercises the server's Swing console window, and each test is skipped on a headless display. The
 * first test starts the server process with no arguments, so it opens its window, and then uses
 * the external xdotool program to find the window, click into it and type stop. The second test
 * builds VallaBexServer and ServerConsole inside this JVM. It logs a line, submits a command
 * through the window's text field, and closes the window, expecting the server's running flag to
 * turn false. Each check polls up to 50 times at 100 ms, which is 5 s.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.vallabex.game.VallaBexServer;
import com.vallabex.game.net.TestServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;

import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

/** The console window; needs a display (Xvfb) and, for typing, xdotool. */
public class ConsoleWindowTest {

	/**
	 * Depth-first search in component order that returns the first match. A subtree that holds a
	 * match is searched twice, once to test it and once to return the result.
	 */
	static <T> T find(Container in, Class<T> type) {
		for (Component c : in.getComponents()) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
			if (c instanceof Container && find((Container) c, type) != null) {
				return find((Container) c, type);
			}
		}
		return null;
	}

	static String run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// All output is read before waitFor, so the child process cannot block on a full pipe.
		String out = new String(p.getInputStream().readAllBytes()).trim();
		p.waitFor();
		return out;
	}

	@Test
	public void aCommandTypedInTheWindowRuns() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		try (TestServer server = new TestServer()) {
			// An empty argument list leaves out "nogui", so the server opens its window.
			server.start(new String[0]);
			// timeout caps the --sync search at 30 s, and the first line of the output is the
			// first matching window id.
			String window = run("timeout", "30", "xdotool", "search", "--sync", "--onlyvisible", "--class", "VallaBexServer").split("\n")[0];
			// The click lands at 400, 465 inside the window, and the pause before typing lets it
			// take effect.
			run("xdotool", "mousemove", "--window", window, "400", "465", "click", "1");
			Thread.sleep(300);
			run("xdotool", "type", "--delay", "20", "stop\n");
			assertTrue(server.waitForExit());
			server.waitFor("Shut down!");
		}
	}

	@Test
	public void theWindowShowsTheLogAndClosingItStopsTheServer() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		VallaBexServer server = new VallaBexServer();
		ServerConsole console = new ServerConsole(server);
		console.setVisible(true);
		// The server is never started here, so running is set by hand, and closing the window is
		// expected to clear it.
		server.running = true;
		VallaBexServer.logger.info("shown in the window");
		JTextArea log = find(console.getContentPane(), JTextArea.class);
		for (int i = 0; i < 50 && !log.getText().contains("shown in the window"); i++) {
			Thread.sleep(100);
		}
		assertTrue(log.getText().contains("shown in the window"));
		JTextField field = find(console.getContentPane(), JTextField.class);
		field.setText("version");
		field.postActionEvent();
		for (int i = 0; i < 50 && !log.getText().contains("Default Server v"); i++) {
			Thread.sleep(100);
		}
		assertTrue(log.getText().contains("Default Server v"));
		// The window is refreshed before the close event is sent.
		console.refresh();
		console.dispatchEvent(new WindowEvent(console, WindowEvent.WINDOW_CLOSING));
		for (int i = 0; i < 50 && server.running; i++) {
			Thread.sleep(100);
		}
		assertFalse(server.running);
		console.dispose();
	}
}
