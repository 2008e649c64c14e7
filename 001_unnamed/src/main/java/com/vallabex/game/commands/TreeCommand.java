/*
 * Implements a command that tries to grow a tree next to the caller, using the level's tryGenTree
 * result to choose the success or failure message. The position check is made on each coordinate
 * minus one, while the tree is placed at x plus one, y, and z plus one.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.VallaBexServer;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class TreeCommand extends Command {

	@Override
	public boolean hasPermission(String[] args, ServerHandler handler) {
		PermissionRequestEvent ev;
		if ((ev = this.requestPermission(handler, "server.building.tree"))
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
		if (handler == null) {
			VallaBexServer.logger.info("You cannot spawn a tree from the console!");
		} else {
			// Each coordinate minus one must be above 0 and below its dimension. For example, x =
			// 1 fails because 1 - 1 = 0 is not above 0.
			if (handler.x - 1 > 0 && handler.x - 1 < handler.getLevel().width
					&& handler.y - 1 > 0
					&& handler.y - 1 < handler.getLevel().height
					&& handler.z - 1 > 0
					&& handler.z - 1 < handler.getLevel().length) {
				// A false result from tryGenTree gets the grass-and-light message. Out-of-range
				// cases never reach this call.
				if (handler.getLevel().tryGenTree((int) (handler.x + 1),
						(int) handler.y, (int) (handler.z + 1))) {
					this.sendMessage(handler, "A tree has been spawned!",
							ChatColor.LIME);
				} else {
					this.sendMessage(handler,
							"A tree could not be spawned! You need grass and light!",
							ChatColor.BRIGHT_RED);
				}
			} else {
				this.sendMessage(handler, "You're in an invalid level location!",
						ChatColor.BRIGHT_RED);
			}
		}
		// Returns true on every path, including refusals.
		return true;
	}

	@Override
	public String getHelpDesc() {
		return "Spawn a tree where you are";
	}

	@Override
	public void printUsage(String[] args, ServerHandler handler) {
		this.sendMessage(handler, "/" + args[0], ChatColor.CYAN);
	}

}
