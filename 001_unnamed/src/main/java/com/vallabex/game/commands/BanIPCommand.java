/*
 * Bans an address, taken from the argument or from a named player's socket. It stores the address
 * in the server's IP ban list and saves that list. It then disconnects every connected player
 * whose address string matches, which can include players other than the one named. Permission
 * works like the other admin commands, using node server.admin.banip.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.abstraction.Server;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

import java.util.ArrayList;

public class BanIPCommand extends Command {

	@Override
	public boolean hasPermission(String[] args, ServerHandler handler) {
		PermissionRequestEvent ev;
		if ((ev = this.requestPermission(handler, "server.admin.banip"))
				.wasHandled()) {
			return ev.hasPermission();
		}
		if (handler != null && !handler.isAdmin) {
			return false;
		}
		return true;
	}

	/**
	 * An argument with a dot or a colon is an address; anything else names a connected player.
	 * Addresses are kept as InetAddress.toString() gives them, such as /127.0.0.1.
	 */
	@Override
	public boolean execute(String[] args, ServerHandler handler) {
		if (args.length < 2) {
			return false;
		}
		String ip;
		if (args[1].indexOf('.') >= 0 || args[1].indexOf(':') >= 0) {
			ip = (args[1].startsWith("/") ? args[1] : "/" + args[1]).toLowerCase();
		} else {
			ServerHandler p;
			if ((p = this.getHandle(args[1])) == null) {
				this.sendMessage(handler,
						String.valueOf(args[1]) + " doesn't exist or is ambiguous",
						ChatColor.RED);
				// Nothing is stored when the player can't be found.
				return true;
			}
			ip = p.socket.getInetAddress().toString().toLowerCase();
		}
		if (!this.getServer().getBanIPs().contains(ip)) {
			this.getServer().getBanIPs().add(ip);
		}
		this.getServer().storeBanIPs();
		// Walks a snapshot of the players, so the loop is unaffected if disconnect changes the
		// collection returned by Server.getPlayers().
		for (ServerHandler p : new ArrayList<ServerHandler>(Server.getPlayers())) {
			if (p.socket.getInetAddress().toString().equalsIgnoreCase(ip)) {
				p.disconnect("You have been banned!");
			}
		}
		this.sendMessage(handler, "Banned IP " + ip, ChatColor.YELLOW);
		return true;
	}

	@Override
	public String getHelpDesc() {
		return "Bans a player's address";
	}

	@Override
	public void printUsage(String[] args, ServerHandler handler) {
		this.sendMessage(handler, "/" + args[0] + " <player or address>", ChatColor.CYAN);
	}

}
