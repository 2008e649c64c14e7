/*
 * Thread that calls emptyQueue once on its handler and then ends.
 */
package unnamed;

import com.vallabex.game.net.ServerHandler;

public final class ServerHandlerThread extends Thread {
	private ServerHandler handler;

	public ServerHandlerThread(ServerHandler handler) {
		this.handler = handler;
	}

	public final void run() {
		this.handler.emptyQueue();
	}
}
