/*
 * Implements a command that moves the caller to a named player's position and rotation, within the
 * same level only.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.VallaBexServer;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class TPToCommand extends Command {

	@Override
	public boolean hasPermission(String[] args, ServerHandler handler) {
		PermissionRequestEvent ev;
		if ((ev = this.requestPermission(handler, "server.social.tpto"))
				.wasHandled()) {
			return ev.hasPermission();
		}
		// Although the node is named server.social, when no listener handles the request a player
		// still needs isAdmin.
		if (handler != null && !handler.isAdmin) {
			return false;
		}
		return true;
	}

	@Override
	public boolean execute(String[] args, ServerHandler handler) {
		// The console has no position to move.
		if (handler == null) {
			VallaBexServer.logger.info("You cannot teleport the console!");
		} else if (args.length >= 2) {
			ServerHandler p;
			if ((p = this.getHandle(args[1])) == null) {
				this.sendMessage(handler,
						String.valueOf(args[1]) + " doesn't exist or is ambiguous",
						ChatColor.RED);
			} else if (!p.getLevel().equals(handler.getLevel())) {
				this.sendMessage(
						handler,
						String.valueOf(p.getPlayerName()) + " is in another level!",
						ChatColor.RED);
			} else {
				// The caller moves, and the named player stays where they are.
				handler.tpTo(p.x, p.y, p.z, p.xrot, p.yrot);
			}
		} else {
			return false;
		}
		return true;
	}

	@Override
	public String getHelpDesc() {
		return "Teleport to another player";
	}

	@Override
	public void printUsage(String[] args, ServerHandler handler) {
		this.sendMessage(handler, "/" + args[0] + " <to>", ChatColor.CYAN);
	}

}
