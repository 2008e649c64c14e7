/*
 * Moves a player to another loaded level. hasPermission asks for polyterra.standard.join, plus the
 * lowercased level name if given. execute, for players only, looks up the target's LevelData and
 * drops the caller from the old level's player set. Then, on a new thread, it decompresses the
 * target if needed, announces the leave and the join, and switches the caller's level. Finally it
 * compresses the old level once that level has no players left and can compress.
 */
package com.ixrolor.polyterra;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.abstraction.Server;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;
import com.vallabex.game.net.packet.Packet9Chat;

/**
 * Joins a loaded level
 */
public class JoinCommand extends Command {
	public JoinCommand(final MainPlugin plugin) {
		this.plugin = plugin;
	}

	final MainPlugin plugin;

	@Override
	public boolean hasPermission(final String[] command,
			final ServerHandler caller) {
		PermissionRequestEvent event;
		if (command.length > 1) {
			event = plugin.getManager().requestPermission(
					caller,
					"polyterra.standard.join."
							+ command[1].trim().toLowerCase());
		} else {
			event = plugin.getManager().requestPermission(caller,
					"polyterra.standard.join");
		}
		if (event.wasHandled()) {
			return event.hasPermission();
		}

		// An unhandled request lets every caller join.
		return true;
	}

	@Override
	public boolean execute(final String[] args,
			final ServerHandler caller) {
		if (caller == null) {
			sendMessage(caller,
					"You cannot join a level from the console!",
					ChatColor.RED);
			return true;
		}
		if (args.length > 1) {
			final String name = args[1].toLowerCase();
			final LevelData data = plugin.nameToLevel.get(name);
			final LevelData oldLevel = plugin
					.getDataFromLevel(caller.getLevel());
			if (data != null) {
				// Compares the level objects, so rejoining the current level sends a notice and
				// starts no thread.
				if (caller.getLevel().equals(data.level)) {
					sendMessage(caller, "You are already in this level!",
							ChatColor.YELLOW);
					return true;
				}
				// Removal happens before the thread starts, so the old level's player count
				// already excludes the caller when the thread later decides whether to compress
				// it.
				if (oldLevel != null)
					oldLevel.connectedPlayers.remove(caller);
				sendMessage(caller, "Joining...", ChatColor.GREEN);
				new Thread() {
					@Override
					public void run() {
						if (data.levelIsCompressed) {
							data.decompress();
							sendMessage(caller, "Uncompressing...",
									ChatColor.GREEN);
						}
						// This leave message is sent while caller.getLevel() is still the old
						// level, since setLevel runs after it; names starting with "&" get no
						// purple prefix.
						Server.broadcast(
								new Packet9Chat(
										(caller.getFullPlayerName().startsWith(
												"&") ? ""
												: ChatColor.PURPLE)
												+ caller.getFullPlayerName()
												+ " "
												+ ChatColor.PURPLE
												+ "went to another level!"),
								caller, caller.getLevel());
						caller.setLevel(data.level,
								"Joining " + data.levelDisplayName, data.motd);
						data.connectedPlayers.add(caller);
						Server.broadcast(
								new Packet9Chat(
										(caller.getFullPlayerName().startsWith(
												"&") ? ""
												: ChatColor.PURPLE)
												+ caller.getFullPlayerName()
												+ " "
												+ ChatColor.PURPLE
												+ "has joined the level!"),
								null, caller.getLevel());
						sendMessage(caller, "Joined!", ChatColor.GREEN);

						// Compress the old level if it can compress and is empty
						if (oldLevel != null && oldLevel.levelCanCompress
								&& oldLevel.connectedPlayers.size() == 0)
							try {
								oldLevel.compress();
							} catch (final InterruptedException e) {
								e.printStackTrace();
							}
					}
				}.start();
			} else {
				sendMessage(caller,
						"The level \"" + name + "\" is not loaded",
						ChatColor.RED);
			}
			return true;
		}

		return false;
	}

	@Override
	public String getHelpDesc() {
		return "Joins a loaded level";
	}

	@Override
	public void printUsage(final String[] arguments,
			final ServerHandler caller) {
		sendMessage(caller, "/" + arguments[0] + " <name>", ChatColor.CYAN);
	}

	// Exposes sendMessage to other classes in this package
	void sendMessagePublic(final ServerHandler caller, final String message,
			final ChatColor color) {
		sendMessage(caller, message, color);
	}
}
