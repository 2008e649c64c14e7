package unnamed;

import com.vallabex.game.VallaBexServer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class HeartbeatTask implements Runnable {
	/**
	 * The server
	 */
	private VallaBexServer server;
	/**
	 * The last ID (for comparison)
	 */
	private String lastId = null;
	
	public HeartbeatTask(VallaBexServer server) {
		this.server = server;
	}
	
	private URL heartbeatUrl;
	
	/**
	 * The number of rejected requests in a row.
	 * after 5 of these, the heartbeat stops.
	 */
	private short failCount = 0;
	
	/**
	 * Heartbeat thread.
	 * Every 45 seconds, we
	 * send a heartbeat to the master server.
	 * A new server ID in the reply is logged
	 * and written to server-id.txt.
	 */
	public final void run() {
		
		try {
			// The system property heartbeat.url points the heartbeat at another master server.
			heartbeatUrl = new URL(System.getProperty("heartbeat.url", "http://masterserver.example/API/heartbeat"));
		} catch (MalformedURLException e) {
			return;
		}
		while (server.running) {
			// send relevant information
			// - The name
			// - the description
			// - the port
			// - the salt
			// - the number of players
			// - max number of players
			// - publicly visible flag
			// - software
			// - protocol version
			QueryBuilder qb = new QueryBuilder();
			qb.set("name", VallaBexServer.serverName);
			qb.set("desc", VallaBexServer.serverDesc);
			qb.set("port", VallaBexServer.serverPort);
			qb.set("salt", VallaBexServer.salt);
			qb.set("players", VallaBexServer.getPlayers().size());
			qb.set("max", VallaBexServer.maxPlayers);
			qb.set("public", VallaBexServer.isPublic);
			// server software
			qb.set("software", "Default Server");
			// protocol version
			qb.set("protocol", 4);
			// country flags
			qb.set("showcountry", VallaBexServer.doGeoip);
			// external IP
			if (VallaBexServer.serverIp.trim().length() > 0) {
				qb.set("extip", VallaBexServer.serverIp);
			}
			String response = sendPost(heartbeatUrl, qb);
			if (response == null) {
				VallaBexServer.logger.severe("Heartbeat failed: No connection");
			} else if (response.trim().toLowerCase().startsWith("invalid heartbeat")) {
				VallaBexServer.logger.severe("Heartbeat failed: " + response.trim());
				failCount++;
				if (failCount >= 5) {
					return;
				}
			} else {
				if (!response.trim().equals(lastId)) {
					failCount = 0;
					if (lastId == null) {
						VallaBexServer.logger.info("Success! Your server ID is:");
					} else {
						VallaBexServer.logger.warning("Your ID has changed to:");
					}
					lastId = response.trim();
					VallaBexServer.logger.info(lastId);
					VallaBexServer.logger.info("(this is also in server-id.txt)");
					// write the ID to server-id.txt
					BufferedWriter bw = null;
					try {
						bw = new BufferedWriter(new FileWriter(new File("server-id.txt")));
						bw.write(lastId);
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (bw != null) {
							try {
								bw.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					failCount = 0;
				}
			}
			try {
				Thread.sleep(1000 * 45);
			} catch (InterruptedException e) {}
		}
	}
	
	/**
	 * Send a HTTP POST
	 * the entire response data is read
	 * and then returned.
	 * if there is a problem connecting,
	 * do not throw an exception, just
	 * return null
	 */
	private static String sendPost(URL cUrl, QueryBuilder data) {
		HttpURLConnection connection = null;
		DataOutputStream dos = null;
		BufferedReader reader = null;
		try {
			String response = "";
			// post the request
			connection = (HttpURLConnection) cUrl.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			dos = new DataOutputStream(connection.getOutputStream());
			dos.write(data.toString().getBytes());
			dos.flush();
			dos.close();
			// get the server's reply
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String curLine = null;
			while ((curLine = reader.readLine()) != null) {
				response += curLine + System.getProperty("line.separator");
			}
			return response;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
