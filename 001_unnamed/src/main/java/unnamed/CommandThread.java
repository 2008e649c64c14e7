package unnamed;

/**
 * Executes a command input via the console
 * without blocking the console.
 * 
 *
 */

final class CommandThread extends Thread {
	private ServerConsole console;
	/**
	 * The raw command
	 */
	private final String command;
	
	/**
	 * Initialize a new command thread.
	 * The console and command is passed
	 */
	CommandThread(ServerConsole console, String command) {
		this.console = console;
		this.command = command;
	}
	
	/**
	 * Execute the thread.
	 * simply invokes the server's command handler.
	 */
	@Override
	public final void run() {
		console.server.handleCommand(command, null);
	}
}
