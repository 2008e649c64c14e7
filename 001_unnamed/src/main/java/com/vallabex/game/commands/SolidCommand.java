/*
 * Implements an admin toggle for players. The first call registers a high-priority BLOCK_CHANGE
 * listener bound to the caller, plus a PLAYER_DISCONNECT listener. The next call unregisters both.
 * The two maps, keyed by the caller's handler, hold the registrations, so a player's presence in
 * blockEvents is the toggle state.
 */
package com.vallabex.game.commands;

import com.vallabex.game.ChatColor;
import com.vallabex.game.VallaBexServer;
import com.vallabex.game.Command;
import com.vallabex.game.api.RegisteredEvent;
import com.vallabex.game.api.event.Event;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

import java.util.HashMap;

import unnamed.DisconnectListener;
import unnamed.HandlerBlockGuard;

public class SolidCommand extends Command {

	/**
	 * Maps a handler to its BLOCK_CHANGE registration. An entry exists only while the mode is on.
	 */
	public HashMap blockEvents = new HashMap();
	/**
	 * Holds the matching PLAYER_DISCONNECT registration and is kept in step with blockEvents.
	 */
	public HashMap leaveEvents = new HashMap();

	@Override
	public boolean hasPermission(String[] args, ServerHandler handler) {
		PermissionRequestEvent ev;
		if ((ev = this.requestPermission(handler,
				"server.admin.building.solid")).wasHandled()) {
			return ev.hasPermission();
		}
		if (handler != null && !handler.isAdmin) {
			return false;
		}
		return true;
	}

	@Override
	public boolean execute(String[] args, ServerHandler handler) {
		if (handler == null) {
			VallaBexServer.logger.info("You place solid blocks from console!");
		} else if (!this.blockEvents.containsKey(handler)) {
			this.sendMessage(handler, "Now placing modolith!", ChatColor.LIME);
			RegisteredEvent blockEvent = this.getPluginManager().registerEvent(
					Event.Type.BLOCK_CHANGE, new HandlerBlockGuard(handler),
					this.basePlugin, Event.Priority.HIGH);
			RegisteredEvent leaveEvent = this.getPluginManager().registerEvent(
					Event.Type.PLAYER_DISCONNECT,
					new DisconnectListener(this, this.getPluginManager()),
					this.basePlugin, Event.Priority.HIGH);
			// Both puts happen together, so the removal branch below can unregister both entries
			// for the same handler.
			this.blockEvents.put(handler, blockEvent);
			this.leaveEvents.put(handler, leaveEvent);
		} else {
			this.sendMessage(handler, "No longer placing modolith!",
					ChatColor.LIME);
			// remove() drops the map entry and returns the registration in one step, so the next
			// call registers again.
			this.getPluginManager().unregisterEvent(
					(RegisteredEvent) this.blockEvents.remove(handler));
			this.getPluginManager().unregisterEvent(
					(RegisteredEvent) this.leaveEvents.remove(handler));
		}
		return true;
	}

	@Override
	public String getHelpDesc() {
		return "Replace any block you place with Modolith";
	}

	@Override
	public void printUsage(String[] args, ServerHandler handler) {
		this.sendMessage(handler, "/" + args[0], ChatColor.CYAN);
	}

}
