/*
 * Disconnects the player that getHandle finds for the first argument. The reason is either a
 * default text or the remaining arguments joined by spaces. An unknown or ambiguous name is
 * reported to the sender and still returns true. Permission works like the other admin commands,
 * using node server.admin.kick.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class KickCommand extends Command {

	@Override
	public boolean hasPermission(String[] args, ServerHandler handler) {
		PermissionRequestEvent ev;
		if ((ev = this.requestPermission(handler, "server.admin.kick"))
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
		ServerHandler p;
		if ((p = this.getHandle(args[1])) == null) {
			this.sendMessage(handler,
					String.valueOf(args[1]) + " doesn't exist or is ambiguous",
					ChatColor.RED);
			return true;
		}
		String reason = "You were kicked";
		if (args.length > 2) {
			reason = "";
			// For the arguments bob too many, the reason becomes "too many".
			for (int i = 2; i < args.length; i++) {
				reason += args[i] + " ";
			}
			reason = reason.trim();
		}
		p.disconnect(reason);
		this.sendMessage(handler, "Kicked " + p.getPlayerName(), ChatColor.YELLOW);
		return true;
	}

	@Override
	public String getHelpDesc() {
		return "Disconnects a player";
	}

	@Override
	public void printUsage(String[] args, ServerHandler handler) {
		this.sendMessage(handler, "/" + args[0] + " <player> [reason]", ChatColor.CYAN);
	}

}
