/*
 * Prints one page of the registered command names in alphabetical order, each with its help text.
 * Anyone may use it unless a listener answers the server.public.help request with a denial.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

import java.util.ArrayList;
import java.util.Collections;

public class HelpCommand extends Command {

	@Override
	public boolean hasPermission(String[] args, ServerHandler handler) {
		PermissionRequestEvent ev;
		if ((ev = this.requestPermission(handler, "server.public.help"))
				.wasHandled()) {
			return ev.hasPermission();
		}
		return true;
	}

	/**
	 * Lists the registered commands, 8 to a page; the page argument is one-based.
	 */
	@Override
	public boolean execute(String[] args, ServerHandler handler) {
		int page = 0;
		if (args.length > 1) {
			try {
				// A non-number returns false. An argument of 0 or less gives a negative index,
				// which falls to the out-of-range message below.
				page = Integer.parseInt(args[1]) - 1;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		ArrayList<String> names = new ArrayList<String>(this.getRegisteredHandler().commands.keySet());
		Collections.sort(names);
		// Zero-based index of the last page. With 17 commands (17 - 1) / 8 = 2, so there are three
		// pages; with none, integer division gives 0.
		int pages = (names.size() - 1) / 8;
		if (page >= 0 && page <= pages) {
			this.sendMessage(handler, "--------------Help page " + (page + 1) + " out of " + (pages + 1) + "--------------", ChatColor.NONE);
			// Page 2 (index 1) shows entries 8 to 15, and Math.min cuts the last page short.
			for (int i = page * 8; i < Math.min(names.size(), page * 8 + 8); i++) {
				Command command = (Command) this.getRegisteredHandler().commands.get(names.get(i));
				this.sendMessage(handler, "/" + names.get(i) + ": " + command.getHelpDesc(), ChatColor.MAGENTA);
			}
		} else {
			// Any page past the last, or below the first, lands here.
			this.sendMessage(handler, "You have reached the last page of the help command", ChatColor.YELLOW);
		}
		return true;
	}

	@Override
	public String getHelpDesc() {
		return "Lists the commands";
	}

	@Override
	public void printUsage(String[] args, ServerHandler handler) {
		this.sendMessage(handler, "/" + args[0] + " [page]", ChatColor.CYAN);
	}

}
