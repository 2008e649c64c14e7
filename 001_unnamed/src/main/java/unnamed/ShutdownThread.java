package unnamed;

/**
 * Shutdown thread.
 * Stops the server on a separate thread.
 * 
 *
 */

final class ShutdownThread extends Thread {
	private ServerConsole console;
	
	/**
	 * Creates a new shutdown thread.
	 * The console which opened this thread is also passed
	 */
	ShutdownThread(ServerConsole console) {
		this.console = console;
	}
	
	/**
	 * Execute the thread.
	 * Stops the server.
	 */
	@Override
	public final void run() {
		console.server.stop();
	}
}
