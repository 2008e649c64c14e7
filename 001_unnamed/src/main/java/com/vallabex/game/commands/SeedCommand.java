/*
 * Implements a command that prints a level seed in cyan. A player sees the seed of their own
 * level, and the console sees the server's level.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class SeedCommand extends Command {

	@Override
	public boolean hasPermission(String[] args, ServerHandler handler) {
		PermissionRequestEvent ev;
		// When no listener handles the request, everyone may run the command.
		if ((ev = this.requestPermission(handler, "server.public.seed"))
				.wasHandled()) {
			return ev.hasPermission();
		}
		return true;
	}

	@Override
	public boolean execute(String[] args, ServerHandler handler) {
		// A null handler is the console, which has no level of its own.
		if (handler != null) {
			this.sendMessage(handler,
					String.valueOf(handler.getLevel().getSeed()),
					ChatColor.CYAN);
		} else {
			this.sendMessage(handler,
					String.valueOf(this.getServer().getLevel().getSeed()),
					ChatColor.CYAN);
		}
		// Always reports success; there are no arguments to reject.
		return true;
	}

	@Override
	public String getHelpDesc() {
		return "Prints the seed";
	}

	@Override
	public void printUsage(String[] args, ServerHandler handler) {
		this.sendMessage(handler, "/" + args[0], ChatColor.CYAN);
	}

}
