package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

import java.util.List;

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
		// Sends plugin names in chat lines of up to five, under one header line.
		this.sendMessage(handler, "Running Plugins:", ChatColor.YELLOW);
		String msg = "";
		int c = 0;
		List<String> pl = this.getPluginManager().getPlugins();
		for (int i = 0; i < pl.size(); i++) {
			msg += pl.get(i);
			if (i < pl.size() - 1) {
				msg += ", ";
			}
			// c is tested before it is incremented, so it reaches 4 on the fifth name. Each
			// flushed line keeps its trailing ", "; only the last name overall has none.
			if (c == 4) {
				c = 0;
				this.sendMessage(handler, msg, ChatColor.LIME);
				msg = "";
			}
			c++;
		}
		if (c > 0) {
			this.sendMessage(handler, msg, ChatColor.LIME);
		}
		return true;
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
