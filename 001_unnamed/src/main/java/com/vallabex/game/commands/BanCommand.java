/*
 * Bans a player name. It adds the lowercased name to the server's ban list unless it is already
 * there, saves the list, and disconnects a connected player with exactly that name.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class BanCommand extends Command {

	@Override
	public boolean hasPermission(String[] args, ServerHandler handler) {
		PermissionRequestEvent ev;
		if ((ev = this.requestPermission(handler, "server.admin.ban"))
				.wasHandled()) {
			return ev.hasPermission();
		}
		// Reached only when no listener answered. The console (null handler) and admins pass, and
		// other players are refused.
		if (handler != null && !handler.isAdmin) {
			return false;
		}
		return true;
	}

	@Override
	public boolean execute(String[] args, ServerHandler handler) {
		// Returns false when the name is missing. args[0] is the command word, as printUsage
		// shows.
		if (args.length < 2) {
			return false;
		}
		String name = args[1].toLowerCase();
		if (!this.getServer().getBans().contains(name)) {
			this.getServer().getBans().add(name);
		}
		// Saved even when the name was already listed.
		this.getServer().storeBans();
		ServerHandler p = this.getHandle(name);
		if (p != null && p.getPlayerName().equalsIgnoreCase(name)) {
			p.disconnect("You have been banned!");
		}
		this.sendMessage(handler, "Banned " + name, ChatColor.YELLOW);
		return true;
	}

	@Override
	public String getHelpDesc() {
		return "Bans a player's name";
	}

	@Override
	public void printUsage(String[] args, ServerHandler handler) {
		this.sendMessage(handler, "/" + args[0] + " <name>", ChatColor.CYAN);
	}

}
