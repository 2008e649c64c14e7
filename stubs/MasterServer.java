/*
 * Stand-in for the master server that the game server's heartbeat posts to (HeartbeatTask). It is
 * not the real master server: it only takes heartbeats and answers each with a server ID.
 *
 * Start: java stubs/MasterServer.java [port]   (default port 8080, listening on 127.0.0.1)
 * Point the server at it: java -Dheartbeat.url=http://127.0.0.1:8080/API/heartbeat -jar ...
 *
 * A heartbeat whose name, port or salt is missing or empty, or whose port is not a number, gets a
 * body beginning "Invalid heartbeat". Any other gets the server's ID, computed from the name, port
 * and salt posted, so the same three give the same ID and a new salt a new one.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class MasterServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/API/heartbeat", MasterServer::heartbeat);
		http.start();
		System.out.println("Master server stand-in listening on 127.0.0.1:" + port);
	}

	private static void heartbeat(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String reply = check(form);
		if (reply == null) {
			reply = serverId(form.get("name") + "\n" + form.get("port") + "\n" + form.get("salt"));
		}
		System.out.println("Heartbeat from " + exchange.getRemoteAddress() + " " + form + " -> " + reply);
		byte[] out = (reply + "\n").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	/** @return the refusal, or null when the heartbeat is valid */
	private static String check(Map<String, String> form) {
		for (String key : new String[] { "name", "port", "salt" }) {
			String value = form.get(key);
			if (value == null || value.trim().isEmpty()) {
				return "Invalid heartbeat: missing " + key;
			}
		}
		try {
			Integer.parseInt(form.get("port").trim());
		} catch (NumberFormatException e) {
			return "Invalid heartbeat: port is not a number";
		}
		return null;
	}

	private static String serverId(String key) {
		try {
			byte[] sum = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 16; i++) {
				sb.append(String.format("%02x", sum[i] & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
