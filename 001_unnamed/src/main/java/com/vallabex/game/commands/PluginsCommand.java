package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

import java.util.List;

import unnamed.CommandRegistry;

public class PluginsCommand extends Command {

	@Override
	public boolean hasPermission(String[] args, ServerHandler handler) {
		PermissionRequestEvent ev;
		if ((ev = this.requestPermission(handler, "server.public.version"))
				.wasHandled()) {
			return ev.hasPermission();
		}
		// Unless a plugin decides, anyone may list plugins.
		return true;
	}

	@Override
	public boolean execute(String[] args, ServerHandler handler) {
		this.sendMessage(handler, "Running Plugins:", ChatColor.YELLOW);
		sendNames(handler, this.getPluginManager().getPlugins());
		return true;
	}

	/**
	 * Sends the names in chat lines of up to five; ListCommand lists the players with it too.
	 */
	public static void sendNames(ServerHandler handler, List<String> pl) {
		String msg = "";
		int c = 0;
		for (int i = 0; i < pl.size(); i++) {
			msg += pl.get(i);
			if (i < pl.size() - 1) {
				msg += ", ";
			}
			// c counts the names in the current line, so every line holds five. Each flushed
			// line keeps its trailing ", "; only the last name overall has none.
			if (++c == 5) {
				c = 0;
				CommandRegistry.sendMessage(handler, msg, ChatColor.LIME);
				msg = "";
			}
		}
		if (c > 0) {
			CommandRegistry.sendMessage(handler, msg, ChatColor.LIME);
		}
	}

	@Override
	public String getHelpDesc() {
		return "Prints the server version";
	}

	@Override
	public void printUsage(String[] args, ServerHandler handler) {
		this.sendMessage(handler, "/" + args[0], ChatColor.CYAN);
	}

}
