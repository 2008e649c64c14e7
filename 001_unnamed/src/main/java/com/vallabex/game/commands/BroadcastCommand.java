/*
 * Joins the arguments after the command word into one message. It sends that message in purple as
 * a chat packet through VallaBexServer.broadcast, then logs it. Permission works like the other
 * admin commands, using node server.admin.broadcast.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.VallaBexServer;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;
import com.vallabex.game.net.packet.Packet9Chat;

public class BroadcastCommand extends Command {

	@Override
	public boolean hasPermission(String[] args, ServerHandler handler) {
		PermissionRequestEvent ev;
		if ((ev = this.requestPermission(handler, "server.admin.broadcast"))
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
		if (args.length < 2) {
			return false;
		}
		String msg = "";
		// Each word gets a trailing space and trim drops the last one, so the words hello and
		// world become "hello world".
		for (int i = 1; i < args.length; i++) {
			msg += args[i] + " ";
		}
		msg = msg.trim();
		VallaBexServer.broadcast(new Packet9Chat(ChatColor.PURPLE + msg), null);
		VallaBexServer.logger.info("BROADCAST: " + msg);
		return true;
	}

	@Override
	public String getHelpDesc() {
		return "Sends a message to every player";
	}

	@Override
	public void printUsage(String[] args, ServerHandler handler) {
		this.sendMessage(handler, "/" + args[0] + " <message>", ChatColor.CYAN);
	}

}
