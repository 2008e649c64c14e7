/*
 * Adds a lowercased name to the admin list unless it is already there, then saves the list. A
 * player connected under exactly that name gets admin rights at once. The name is stored even when
 * no such player is connected. Permission works like the other admin commands, using node
 * server.admin.op.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class OPCommand extends Command {

	@Override
	public boolean hasPermission(String[] args, ServerHandler handler) {
		PermissionRequestEvent ev;
		if ((ev = this.requestPermission(handler, "server.admin.op"))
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
		String name = args[1].toLowerCase();
		// The contains check keeps duplicate entries out of the admin list.
		if (!this.getServer().getAdmins().contains(name)) {
			this.getServer().getAdmins().add(name);
		}
		// Saved even when the name was already present.
		this.getServer().storeOps();
		// Only a player connected under exactly that name changes rights at once.
		ServerHandler p = this.getHandle(name);
		if (p != null && p.getPlayerName().equalsIgnoreCase(name)) {
			p.isAdmin = true;
			this.sendMessage(p, "You are now op!", ChatColor.YELLOW);
		}
		this.sendMessage(handler, "Opped " + name, ChatColor.YELLOW);
		return true;
	}

	@Override
	public String getHelpDesc() {
		return "Makes a player an operator";
	}

	@Override
	public void printUsage(String[] args, ServerHandler handler) {
		this.sendMessage(handler, "/" + args[0] + " <name>", ChatColor.CYAN);
	}

}
