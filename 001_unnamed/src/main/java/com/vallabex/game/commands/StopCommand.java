/*
 * Implements an admin command that stops the server through the server object. Access is decided
 * by a permission event when one is handled, and otherwise by the caller's admin flag, with the
 * console always allowed.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class StopCommand extends Command {

	@Override
	public boolean hasPermission(String[] args, ServerHandler handler) {
		PermissionRequestEvent ev;
		if ((ev = this.requestPermission(handler, "server.admin.stop"))
				.wasHandled()) {
			return ev.hasPermission();
		}
		if (handler != null) {
			if (!handler.isAdmin) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean execute(String[] args, ServerHandler handler) {
		// Ignores any arguments, and always returns true.
		this.getServer().stop();
		return true;
	}

	@Override
	public String getHelpDesc() {
		return "Shuts down the server";
	}

	@Override
	public void printUsage(String[] args, ServerHandler handler) {
		this.sendMessage(handler, "/" + args[0], ChatColor.CYAN);
	}

}
