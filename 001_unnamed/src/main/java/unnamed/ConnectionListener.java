/*
 * Accept loop for client connections, meant to run on its own thread. It binds a server socket,
 * then, while the server is running, accepts sockets, drops those from banned addresses and hands
 * each other one to a ServerHandler on a new thread. stop closes the socket from outside so that a
 * blocked accept ends. If binding fails, the whole server is stopped.
 */
package unnamed;

import com.vallabex.game.VallaBexServer;
import com.vallabex.game.net.ServerHandler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;

public final class ConnectionListener implements Runnable {
	private VallaBexServer server;
	private ServerSocket serverSocket;

	public ConnectionListener(VallaBexServer server) {
		this.server = server;
	}

	public final void run() {
		try {
			Socket socket;
			if (VallaBexServer.serverIp.length() > 0) {
				InetSocketAddress ipAddr = new InetSocketAddress(VallaBexServer.serverIp,
						VallaBexServer.serverPort);
				this.serverSocket = new ServerSocket();
				// The 5-second accept timeout makes accept throw regularly, so the loop rechecks
				// running. That exception reaches the inner catch with socket still null, so it is
				// not logged.
				this.serverSocket.setSoTimeout(5000);
				this.serverSocket.bind(ipAddr);
				VallaBexServer.logger.info("Successfully started server on address " + ipAddr + "!");
			} else {
				this.serverSocket = new ServerSocket(VallaBexServer.serverPort);
				VallaBexServer.logger.info("Successfully started server on port " + this.serverSocket.getLocalPort() + "!");
			}
			VallaBexServer.logger.info("Waiting for connections...");
			while (this.server.running) {
				socket = null;
				try {
					socket = this.serverSocket.accept();
					socket.setSoTimeout(5000);
					// The ban list is matched against the text of the InetAddress toString.
					if (server.bannedIps.contains(socket.getInetAddress().toString())) {
						socket.close();
						VallaBexServer.logger.info("IP was banned: " + socket.getInetAddress());
						continue;
					}
					ServerHandler handler = new ServerHandler(socket, server);
					Thread serverHandlerThread = new Thread(handler);
					serverHandlerThread.start();
				} catch (Exception e) {
					if (socket != null) {
						VallaBexServer.logger.log(Level.SEVERE, socket.getInetAddress() + " disconnected while connecting:", e);
						try {
							socket.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
				}
			}
			if (this.server.running) { System.out.println("It disconnected!??!?"); }
		} catch (IOException e) {
			VallaBexServer.logger.severe("Failed to start server. Is the port already used?");
			e.printStackTrace();
			this.server.stop();
		}
	}

	public final void stop() {
		try {
			if (this.serverSocket == null) {
				return;
			}
			this.serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
