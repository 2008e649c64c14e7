/*
 * Removes a lowercased name from the server's ban list and saves the list. It reports success
 * whether or not the name was banned, and connected players are not touched. Permission works like
 * the other admin commands, using node server.admin.pardon.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class PardonCommand extends Command {

	@Override
	public boolean hasPermission(String[] args, ServerHandler handler) {
		PermissionRequestEvent ev;
		if ((ev = this.requestPermission(handler, "server.admin.pardon"))
				.wasHandled()) {
			return ev.hasPermission();
		}
		if (handler != null && !handler.isAdmin) {
			return false;
		}
		return true;
	}

	@Override
	public boolean execute(String[] args, ServerHandler handler) {
		if (args.length < 2) {
			return false;
		}
		// Lowercased to match the form BanCommand stores.
		String name = args[1].toLowerCase();
		this.getServer().getBans().remove(name);
		this.getServer().storeBans();
		this.sendMessage(handler, "Pardoned " + name, ChatColor.YELLOW);
		return true;
	}

	@Override
	public String getHelpDesc() {
		return "Lifts the ban on a player's name";
	}

	@Override
	public void printUsage(String[] args, ServerHandler handler) {
		this.sendMessage(handler, "/" + args[0] + " <name>", ChatColor.CYAN);
	}

}
