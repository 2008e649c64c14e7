/*
 * Implements an admin command that replaces every tile of one id with another id across the
 * caller's level, or across the server's level when run from the console. Both ids are parsed from
 * the arguments, and any failure during parsing or the sweep ends in a red error message.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.abstraction.Level;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class SetAllCommand extends Command {

	@Override
	public boolean hasPermission(String[] args, ServerHandler handler) {
		PermissionRequestEvent ev;
		if ((ev = this.requestPermission(handler, "server.admin.build.setall"))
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
		// args[0] is the command name, so "/setall 1 2" gives a length of 3. Anything shorter
		// returns false without touching the level.
		if (args.length > 2) {
			// A NumberFormatException from a bad id lands in the catch below. So does any
			// exception thrown mid-sweep, which leaves the tiles changed so far in place.
			try {
				int from = Integer.parseInt(args[1]);
				int to = Integer.parseInt(args[2]);
				// The console has no level of its own, so it changes the server's level.
				Level level = handler != null ? handler.getLevel() : this.getServer().getLevel();
				// Visits every cell: a 256x64x256 level means 4,194,304 getTile calls. Only cells
				// equal to from are rewritten.
				for (int z = 0; z < level.length; z++) {
					for (int y = 0; y < level.height; y++) {
						for (int x = 0; x < level.width; x++) {
							if (level.getTile(x, y, z) == from) {
								level.setTile(x, y, z, to);
							}
						}
					}
				}
				return true;
			} catch (Exception e) {
				this.sendMessage(handler, "That wasn't right!", ChatColor.RED);
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public String getHelpDesc() {
		return "Sets all of one tile to another";
	}

	@Override
	public void printUsage(String[] args, ServerHandler handler) {
		this.sendMessage(handler, "/" + args[0] + " a b", ChatColor.CYAN);
	}

}
