/*
 * Implements an admin command that replaces the server's static salt with a fresh 64-character
 * random string and then sends a heartbeat. The permission check consults a permission event first
 * and otherwise falls back to admin status.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.VallaBexServer;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

import unnamed.LevelFile;

public class ResaltCommand extends Command {

	@Override
	public boolean hasPermission(String[] args, ServerHandler handler) {
		PermissionRequestEvent ev;
		// An event that was handled decides outright. Otherwise a player needs isAdmin, while a
		// null handler (the console) is always allowed.
		if ((ev = requestPermission(handler, "server.admin.debug.resalt"))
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
		// The new salt is stored before the heartbeat is sent, so that heartbeat already carries
		// the new value.
		VallaBexServer.salt = LevelFile.randomString(64);
		this.getServer().sendHeartbeat();
		this.sendMessage(handler, "Generated new server salt", ChatColor.LIME);
		return true;
	}

	@Override
	public String getHelpDesc() {
		return "Generates a new salt for the server";
	}

	@Override
	public void printUsage(String[] args, ServerHandler handler) {
		this.sendMessage(handler, "/" + args[0], ChatColor.CYAN);
	}

}
