/*
 * Lifts an address ban by removing the normalized address from the IP ban list and saving it.
 * Unlike BanIPCommand, it never looks up a player by name. Permission works like the other admin
 * commands, using node server.admin.pardonip.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class PardonIPCommand extends Command {

	@Override
	public boolean hasPermission(String[] args, ServerHandler handler) {
		PermissionRequestEvent ev;
		if ((ev = this.requestPermission(handler, "server.admin.pardonip"))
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
		String ip = (args[1].startsWith("/") ? args[1] : "/" + args[1]).toLowerCase();
		this.getServer().getBanIPs().remove(ip);
		this.getServer().storeBanIPs();
		this.sendMessage(handler, "Pardoned IP " + ip, ChatColor.YELLOW);
		return true;
	}

	@Override
	public String getHelpDesc() {
		return "Lifts the ban on an address";
	}

	@Override
	public void printUsage(String[] args, ServerHandler handler) {
		this.sendMessage(handler, "/" + args[0] + " <address>", ChatColor.CYAN);
	}

}
