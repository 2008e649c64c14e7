package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.VallaBexServer;
import com.vallabex.game.net.ServerHandler;

/**
 * Implements an admin command that brings a named player to the caller's position and rotation.
 * The player must be in the same level, because, unlike the two-player teleport, no level switch
 * happens here.
 */
public class TPHereCommand extends Command {

	@Override
	public boolean hasPermission(String[] args, ServerHandler handler) {
		// No permission event is consulted. Only the admin flag counts, and the console passes.
		if (handler != null && !handler.isAdmin) {
			return false;
		}
		return true;
	}

	@Override
	public boolean execute(String[] args, ServerHandler handler) {
		// The player is brought to the caller's position, which the console does not have.
		if (handler == null) {
			VallaBexServer.logger.info("You cannot teleport a player to the console!");
		} else if (args.length >= 2) {
			ServerHandler p;
			if ((p = this.getHandle(args[1])) == null) {
				this.sendMessage(handler,
						String.valueOf(args[1]) + " doesn't exist or is ambiguous",
						ChatColor.RED);
			} else if (!p.getLevel().equals(handler.getLevel())) {
				this.sendMessage(handler,
						String.valueOf(args[1]) + " is in another level!",
						ChatColor.RED);
			} else {
				p.tpTo(handler.x, handler.y, handler.z, handler.xrot,
						handler.yrot);
			}
		} else {
			return false;
		}
		return true;
	}

	@Override
	public String getHelpDesc() {
		return "Teleport another player to you";
	}

	@Override
	public void printUsage(String[] args, ServerHandler handler) {
		this.sendMessage(handler, "/" + args[0] + " <player>", ChatColor.CYAN);
	}

}
