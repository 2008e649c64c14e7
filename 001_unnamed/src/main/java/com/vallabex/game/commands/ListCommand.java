package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.abstraction.Server;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

import java.util.List;

public class ListCommand extends Command {

	@Override
	public boolean hasPermission(String[] args, ServerHandler handler) {
		PermissionRequestEvent ev;
		if ((ev = this.requestPermission(handler, "server.public.list"))
				.wasHandled()) {
			return ev.hasPermission();
		}
		return true;
	}

	@Override
	public boolean execute(String[] args, ServerHandler handler) {
		// Sends the names in chat lines of up to five, as PluginsCommand does.
		this.sendMessage(handler, "Connected Players:", ChatColor.YELLOW);
		String msg = "";
		int c = 0;
		List<ServerHandler> pl = Server.getPlayers();
		for (int i = 0; i < pl.size(); i++) {
			msg += pl.get(i).getPlayerName();
			if (i < pl.size() - 1) {
				msg += ", ";
			}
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
		return "Lists the connected players";
	}

	@Override
	public void printUsage(String[] args, ServerHandler handler) {
		this.sendMessage(handler, "/" + args[0], ChatColor.CYAN);
	}

}
