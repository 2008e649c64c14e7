/*
 * Implements an admin command that teleports the first named player to the second. When the two
 * are in different levels, the first player is moved into the second player's level before the
 * position is copied.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class TPCommand extends Command {

	@Override
	public boolean hasPermission(String[] args, ServerHandler handler) {
		PermissionRequestEvent ev;
		if ((ev = this.requestPermission(handler, "server.admin.tp"))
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
		// Needs the command name plus two player names. Fewer than that returns false.
		if (args.length >= 3) {
			// A null result means the name matched no player, or more than one.
			ServerHandler p = this.getHandle(args[1]);
			ServerHandler v = this.getHandle(args[2]);
			if (p == null) {
				this.sendMessage(handler,
						String.valueOf(args[1]) + " doesn't exist or is ambiguous",
						ChatColor.RED);
			} else if (v == null) {
				this.sendMessage(handler,
						String.valueOf(args[2]) + " doesn't exist or is ambiguous",
						ChatColor.RED);
			} else {
				// The level switch runs before tpTo, so the copied coordinates apply in the
				// target's level.
				if (!v.getLevel().equals(p.getLevel())) {
					p.setLevel(v.getLevel(), "Moving levels...",
							"You were teleported to a player in another level");
				}
				p.tpTo(v.x, v.y, v.z, v.xrot, v.yrot);
			}
		} else {
			return false;
		}
		return true;
	}

	@Override
	public String getHelpDesc() {
		return "Teleport one player to another";
	}

	@Override
	public void printUsage(String[] args, ServerHandler handler) {
		this.sendMessage(handler, "/" + args[0] + " <from> <to>",
				ChatColor.CYAN);
	}

}
