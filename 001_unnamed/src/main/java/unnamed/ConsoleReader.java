/*
 * Reads console lines on its own thread. It passes each line to the server's handleCommand with
 * null as the second argument, and repeats while server.running holds.
 */
package unnamed;

import com.vallabex.game.VallaBexServer;

import java.util.Scanner;

public final class ConsoleReader implements Runnable {
	
	private VallaBexServer server;
	
	private Scanner scanner = new Scanner(System.in);
	
	public ConsoleReader(VallaBexServer server) {
		this.server = server;
	}

	public final void run() {
		VallaBexServer.logger.info("Started listening...");
		while (server.running) {
			String cmd = scanner.nextLine();
			server.handleCommand(cmd, null);
		}
	}

}
