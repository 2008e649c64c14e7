/*
 * Implements a command that prints the server and client versions, and adds a note when this class
 * carries no code signers.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.abstraction.Server;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class VersionCommand extends Command {

	@Override
	public boolean hasPermission(String[] args, ServerHandler handler) {
		PermissionRequestEvent ev;
		if ((ev = this
				.requestPermission(handler, "server.public.version"))
				.wasHandled()) {
			return ev.hasPermission();
		}
		return true;
	}

	@Override
	public boolean execute(String[] args, ServerHandler handler) {
		this.getPluginManager();
		this.sendMessage(handler,
				"Default Server v" + Server.getVersion() + " with API v0.2 "
						+ "(for " + Server.getClientVersion() + ")", ChatColor.CYAN);
		// Class.getSigners returns null for an unsigned class, and the empty case is also treated
		// as unsigned, so either one prints the customized-release line.
		if (this.getClass().getSigners() == null
				|| this.getClass().getSigners().length == 0) {
			this.sendMessage(handler, "This server is sporting a funky customized release!",
					ChatColor.LIME);
		}
		return true;
	}

	@Override
	public String getHelpDesc() {
		return "Prints the server version";
	}

	@Override
	public void printUsage(String[] args, ServerHandler handler) {
		this.sendMessage(handler, "/" + args[0], ChatColor.CYAN);
	}

}
