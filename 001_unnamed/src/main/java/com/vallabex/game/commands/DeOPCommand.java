/*
 * Removes a lowercased name from the server's admin list and saves the list. A player connected
 * under exactly that name loses admin rights at once and is told so. The command reports success
 * even when the name was not an admin. Permission works like the other admin commands, using node
 * server.admin.deop.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class DeOPCommand extends Command {

	@Override
	public boolean hasPermission(String[] args, ServerHandler handler) {
		PermissionRequestEvent ev;
		if ((ev = this.requestPermission(handler, "server.admin.deop"))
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
		// Lowercased to match the form that OPCommand stores.
		String name = args[1].toLowerCase();
		this.getServer().getAdmins().remove(name);
		this.getServer().storeOps();
		// Only a player connected under exactly that name changes rights at once.
		ServerHandler p = this.getHandle(name);
		if (p != null && p.getPlayerName().equalsIgnoreCase(name)) {
			p.isAdmin = false;
			this.sendMessage(p, "You are no longer op!", ChatColor.YELLOW);
		}
		this.sendMessage(handler, "De-opped " + name, ChatColor.YELLOW);
		return true;
	}

	@Override
	public String getHelpDesc() {
		return "Takes a player's operator rights";
	}

	@Override
	public void printUsage(String[] args, ServerHandler handler) {
		this.sendMessage(handler, "/" + args[0] + " <name>", ChatColor.CYAN);
	}

}
