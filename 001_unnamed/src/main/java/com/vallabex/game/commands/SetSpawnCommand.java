/*
 * Implements an admin command that stores the caller's position and rotation as the spawn point of
 * the caller's level. It does this only when the position lies strictly inside the level bounds.
 * The console is refused with a log line.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.VallaBexServer;
import com.vallabex.game.Command;
import com.vallabex.game.api.abstraction.Level;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class SetSpawnCommand extends Command {

	@Override
	public boolean hasPermission(String[] args, ServerHandler handler) {
		PermissionRequestEvent ev;
		if ((ev = this
				.requestPermission(handler, "server.admin.setspawn"))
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
			VallaBexServer.logger.info("You cannot set the spawn point from the console!");
		} else {
			Level level = handler.getLevel();
			// Each coordinate must be above 0 and below its dimension. For example, a player at x
			// = 0, or at x = width, is rejected, so no edge cell can become spawn.
			if (handler.x > 0 && handler.x < level.width && handler.y > 0
					&& handler.y < level.height && handler.z > 0
					&& handler.z < level.length) {
				level.setSpawn(handler.x, handler.y, handler.z, handler.xrot,
						handler.yrot);
				this.sendMessage(handler, "Set spawn point!", ChatColor.YELLOW);
			} else {
				this.sendMessage(handler, "You're in an invalid level location!",
						ChatColor.BRIGHT_RED);
			}
		}
		// Returns true even when rejected, because the reason has already been sent to the caller.
		return true;
	}

	@Override
	public String getHelpDesc() {
		return "Sets the spawnpoint for the level";
	}

	@Override
	public void printUsage(String[] args, ServerHandler handler) {
		this.sendMessage(handler, "/" + args[0], ChatColor.CYAN);
	}

}
