package com.vallabex.game.api.abstraction;

import com.vallabex.game.VallaBexServer;
import com.vallabex.game.net.ServerHandler;
import com.vallabex.game.net.packet.Packet;

import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import unnamed.World;

public class Server extends Abstraction {

	/**
	 * The server's own logger; reassigning this field affects every user of Server.log.
	 */
	public static Logger log = VallaBexServer.logger;
	public static final int TICKS_PER_SECOND = 23;

	public Server(VallaBexServer server) {
		super(server);
	}

	/**
	 * Loads the server properties.
	 * 
	 * @return <b>True</b> if properties were successfully loaded, otherwise <b>False</b>.
	 */
	public boolean loadProperties() {
		return ((VallaBexServer) baseClass).loadProperties();
	}

	/**
	 * Loads the ops.
	 */
	public void loadOps() {
		((VallaBexServer) baseClass).loadOps();
	}

	/**
	 * Loads the banned usernames.
	 */
	public void loadBans() {
		((VallaBexServer) baseClass).loadBans();
	}

	/**
	 * Loads the banned ips
	 */
	public void loadBanIPs() {
		((VallaBexServer) baseClass).loadBannedIps();
	}

	/**
	 * Saves the server properties.
	 * 
	 * @return true if the properties save properly otherwise false.
	 */
	public boolean storeProperties() {
		return ((VallaBexServer) baseClass).saveProperties();
	}

	/**
	 * Saves the ops.
	 */
	public void storeOps() {
		((VallaBexServer) baseClass).saveOps();
	}

	/**
	 * Saves the banned usernames.
	 */
	public void storeBans() {
		((VallaBexServer) baseClass).saveBans();
	}

	/**
	 * Saves the banned ips.
	 */
	public void storeBanIPs() {
		((VallaBexServer) baseClass).saveBannedIps();
	}

	/**
	 * Shuts the server and server threads.
	 */
	public void stop() {
		((VallaBexServer) baseClass).stop();
	}

	/**
	 * Gets the list of ops on the server.
	 * 
	 * @return the list of ops on the server.
	 */
	public List getAdmins() {

		// Returns the server's own list, so changes take effect there immediately.
		return ((VallaBexServer) baseClass).ops;
	}

	/**
	 * Sends a heartbeat by waking up the heartbeat thread.
	 */
	public void sendHeartbeat() { // look into thread.notify()
		((VallaBexServer) baseClass).heartbeatThread.interrupt();
	}

	/**
	 * Gets the list of banned users from the local server.
	 * 
	 * @return the strings of the banned users.
	 */
	public List getBans() {

		return ((VallaBexServer) baseClass).bans;
	}

	/**
	 * Gets the list of banned ips.
	 * 
	 * @return the list of ips.
	 * 
	 *         TODO: Make a list which holds the ip wrappers with start/end range instead of ips in string format.
	 */
	public List getBanIPs() {

		return ((VallaBexServer) baseClass).bannedIps;
	}

	/**
	 * Accesses the main servers level.
	 */
	public Level getLevel() {
		// Each call creates a new Level wrapper; compare results with equals, not ==.
		return new Level(((VallaBexServer) baseClass).level);
	}

	/**
	 * Gets all the users currently connected to the server
	 * 
	 * @return the users.
	 */
	public static List<ServerHandler> getPlayers() {

		// A read-only view: add or remove throws UnsupportedOperationException, while later
		// changes to the server's list still show through.
		return Collections.unmodifiableList(VallaBexServer.getPlayers());
	}

	/**
	 * Gets the current server's description.
	 * 
	 * @return the description.
	 */
	public static String getDesc() {

		return VallaBexServer.serverDesc;
	}

	/**
	 * Broadcasts <code>Packet</code> to all the users on the specified level.
	 * 
	 * @param packet
	 *            The packet to send.
	 * @param player
	 *            The player to exclude from the send.
	 * @param level
	 *            The level to send the packet to.
	 */
	public static void broadcast(Packet packet, ServerHandler player, Level level) {
		// The given player is left out of the send; the target level is matched by its wrapped
		// world.
		VallaBexServer.broadcastToLevel(packet, player, (World) level.baseClass);
	}

	/**
	 * Gets a user from a given username.
	 * 
	 * @param username
	 *            The username to use.
	 * @return the ServerHandler of the user.
	 */
	public static ServerHandler getHandle(String username) {
		return VallaBexServer.findPlayer(username);
	}

	/**
	 * Gets the server's current version.
	 * 
	 * @return the version of the server.
	 */
	public static String getVersion() {

		return "1.3_03";
	}

	/**
	 * Returns the version of the client to which the server will be compatible.
	 * 
	 * @return the version of the client compatible with this server.
	 */
	public static String getClientVersion() {
		return "a0.1.3_04";
	}

	/**
	 * Gets the current server elapsed tick count.
	 * 
	 * @return the elapsed ticks for this server.
	 */
	public static long getElapsedTicks() {
		return VallaBexServer.getTickCount();
	}
}
