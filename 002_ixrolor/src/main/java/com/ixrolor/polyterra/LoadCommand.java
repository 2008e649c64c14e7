/*
 * Implements the "load" command, which checks a per-level permission and then loads name.dat from
 * the worlds directory through MainPlugin.loadLevel.
 */
package com.ixrolor.polyterra;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class LoadCommand extends Command {
	final MainPlugin plugin;
	public LoadCommand(MainPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean hasPermission(String[] command, ServerHandler caller) {
		// With a name, the node is "polyterra.level.load." plus the lowercased name, so
		// permissions can be granted per level. When no handler answers, only admins may run the
		// command, and a null caller is allowed.
		PermissionRequestEvent event;
		if (command.length > 1) {
			event = requestPermission(caller, "polyterra.level.load." +command[1].trim().toLowerCase());
		} else {
			event = requestPermission(caller, "polyterra.level.load");
		}
		
		if (event.wasHandled()) {
			return event.hasPermission();
		}
		
		if (caller != null) {
			if (caller.isAdmin) {
				return true;
			}
			return false;
		}
		return true;
	}

	@Override
	public boolean execute(String[] args, ServerHandler caller) {
		// Without a name it returns false. loadLevel returns false both for a failed load and for
		// a level that is already loaded, hence the combined message.
		if (args.length > 1) {
			String levelToLoad = args[1];
			sendMessage(caller, "Loading...", ChatColor.LIME);
			if (plugin.loadLevel(levelToLoad)) {
				sendMessage(caller, "Loaded!", ChatColor.LIME);
			} else {
				sendMessage(caller, "Failed to load or level already loaded", ChatColor.RED);
			}
			return true;
		}
		return false;
	}

	@Override
	public String getHelpDesc() {
		return "Loads an existing level into the server";
	}

	@Override
	public void printUsage(String[] arguments, ServerHandler caller) {
		sendMessage(caller, "/" + arguments[0] + " <name>", ChatColor.CYAN);
	}
	
	void sendMessagePublic(ServerHandler caller, String message, ChatColor color) {
		sendMessage(caller, message, color);
	}

}
