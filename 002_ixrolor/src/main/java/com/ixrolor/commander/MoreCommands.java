/*
 * Plugin entry point that registers the cuboid, replace and undo commands and holds the state they
 * share. Two maps keyed by player handler carry that state: `eventHolder` stores each player's
 * pending two-click listener, and `undoBuffer` stores their latest gzipped undo record. `init`
 * needs a plugin named "Permissions" and unloads this plugin when none is loaded. A disconnect
 * listener clears both maps for a leaving player.
 */
package com.ixrolor.commander;

import com.ixrolor.perms.Permissions;
import com.vallabex.game.Command;
import com.vallabex.game.api.JavaPlugin;
import com.vallabex.game.api.RegisteredEvent;
import com.vallabex.game.api.abstraction.Server;
import com.vallabex.game.api.event.Event;
import com.vallabex.game.api.event.PlayerDisconnectEvent;
import com.vallabex.game.api.event.PlayerEventListener;
import com.vallabex.game.net.ServerHandler;

import java.util.HashMap;

/** The base for all commands in MoreCommands */
public class MoreCommands extends JavaPlugin {
	
	/** Holds all of the events for players */
	HashMap<ServerHandler, RegisteredEvent> eventHolder;
	/** The permissions manager */
	Permissions perms;
	/** Used to hold undo information for players until they do something again */
	HashMap<ServerHandler, byte[]> undoBuffer = new HashMap<ServerHandler, byte[]>();
	
	public MoreCommands() {
		this.eventHolder = new HashMap<ServerHandler, RegisteredEvent>();
	}
	@Override public void init() {
		// Every command reads `perms` in hasPermission, so the commands are registered only after
		// it is set.
		if(this.getManager().getPlugin("Permissions") != null) {
			this.perms = (Permissions) this.getManager().getPlugin("Permissions");
			// One instance is registered under two names, so "cuboid" and "z" (and later "replace"
			// and "r") share the same command object.
			Command c = new CuboidCommand(this);
			registerCommand("cuboid", c, true);
			registerCommand("z", c, false);
			c = new ReplaceCommand(this);
			registerCommand("replace", c, true);
			registerCommand("r", c, false);
			registerCommand("undo", new UndoCommand(this), true);
			Server.log.info("MoreCommands plugin loaded!");
			registerEvents();
		} else {
			Server.log.warning("You need a permissions plugin to use MoreCommands");
			this.getManager().unload(this);
		}
	}
	/**
	 * Without this, a player who disconnects mid-selection would leave a listener registered, and
	 * both maps would keep entries for a handler that is gone.
	 */
	private void registerEvents() {
		registerEvent(Event.Type.PLAYER_DISCONNECT, new PlayerEventListener() {
			@Override
			public void onPlayerDisconnected(PlayerDisconnectEvent playerDisconnectEvent) {
				ServerHandler playerHandler = playerDisconnectEvent.getHandler();
				// remove returns the pending listener or null, clearing the entry in the same
				// step.
				RegisteredEvent evt = eventHolder.remove(playerHandler);
				undoBuffer.remove(playerHandler);
				if (evt != null) {
					Server.log.warning("Unregistering dangling event");
					MoreCommands.this.unregisterEvent(evt);
				}
			}
		}, Event.Priority.NORMAL);
	}
	@Override public void destroy() {
		Server.log.info("MoreCommands plugin destroyed!");
	}
}
