/*
 * Sends the sender a heading and then the names of all connected players, formatted by
 * PluginsCommand.sendNames. Anyone may use it unless a listener answers server.public.list with a
 * denial.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.abstraction.Server;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

import java.util.ArrayList;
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
		this.sendMessage(handler, "Connected Players:", ChatColor.YELLOW);
		// Names keep the order of Server.getPlayers(); no sorting is done here.
		List<String> names = new ArrayList<String>();
		for (ServerHandler p : Server.getPlayers()) {
			names.add(p.getPlayerName());
		}
		PluginsCommand.sendNames(handler, names);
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
