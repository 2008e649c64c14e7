/*
 * Implements a command that reports the server's elapsed tick count and an approximate
 * days/hours/minutes/seconds breakdown, assuming 23 ticks per second.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.abstraction.Server;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class UptimeCommand extends Command {

	@Override
	public boolean hasPermission(String[] args, ServerHandler handler) {
		PermissionRequestEvent ev;
		if ((ev = this
				.requestPermission(handler, "server.public.uptime"))
				.wasHandled()) {
			return ev.hasPermission();
		}
		return true;
	}

	@Override
	public boolean execute(String[] args, ServerHandler handler) {
		this.sendMessage(handler,
				"Up for " + Server.getElapsedTicks() + " ticks at 23 ticks per second",
				ChatColor.CYAN);
		// Integer division drops partial seconds. For example, 2,000,000 ticks / 23 = 86956
		// seconds.
		long second = Server.getElapsedTicks() / 23;
		// Continuing the example, 86956 gives 16 seconds, then 1449 minutes % 60 = 9 minutes, then
		// 24 hours % 24 = 0 hours, and 1 day.
		long s = second % 60;
		long m = second / 60 % 60;
		long h = second / 60 / 60 % 24;
		long d = second / 60 / 60 / 24;
		this.sendMessage(handler, String.format(
				"(about %d days, %d hours, %d minutes, and %d seconds)", d, h,
				m, s), ChatColor.TEAL);
		return true;
	}

	@Override
	public String getHelpDesc() {
		return "Prints the server's uptime";
	}

	@Override
	public void printUsage(String[] args, ServerHandler handler) {
		this.sendMessage(handler, "/" + args[0], ChatColor.CYAN);
	}

}
