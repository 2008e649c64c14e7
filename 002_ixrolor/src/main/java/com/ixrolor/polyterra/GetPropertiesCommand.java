/*
 * Reports a loaded level's settings to the caller. hasPermission asks for
 * polyterra.admin.getproperties, with the lowercased level name appended when one is given, and
 * falls back to console or admin access only when no listener handled the request. execute looks
 * the level up by name, or takes the caller's current level for "?", and sends its fields one chat
 * line each.
 */
package com.ixrolor.polyterra;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

/**
 * Gets the properties of a level
 */
public class GetPropertiesCommand extends Command {
	public GetPropertiesCommand(final MainPlugin plugin) {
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
					"polyterra.admin.getproperties."
							+ command[1].trim().toLowerCase());
		} else {
			event = plugin.getManager().requestPermission(caller,
					"polyterra.admin.getproperties");
		}
		if (event.wasHandled()) {
			return event.hasPermission();
		} else {
			if (caller == null || caller.isAdmin) {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean execute(final String[] args,
			final ServerHandler caller) {
		if (args.length > 1) {
			LevelData levelData;
			// The "?" form needs a player; from the console "?" is looked up in nameToLevel as an
			// ordinary name.
			if (args[1].trim().toLowerCase().equalsIgnoreCase("?")
					&& caller != null) {
				levelData = plugin.getDataFromLevel(caller.getLevel());
			} else {
				levelData = plugin.nameToLevel.get(args[1].trim().toLowerCase());
			}
			// An unknown name, or a current level with no LevelData, is reported as not loaded,
			// and the command still returns true.
			if (levelData == null) {
				sendMessage(caller, "World not loaded", ChatColor.RED);
			} else {
				sendMessage(caller, "Properties for " + levelData.levelName,
						ChatColor.BLUE);
				sendMessage(caller, "desc: " + levelData.levelDisplayName,
						ChatColor.YELLOW);
				sendMessage(caller, "motd: " + levelData.motd, ChatColor.YELLOW);
				sendMessage(caller, "autoload: " + levelData.autoload,
						ChatColor.YELLOW);
				sendMessage(caller, "tick: " + levelData.ticks,
						ChatColor.YELLOW);
				sendMessage(caller, "hypersprint: " + levelData.hypersprint,
						ChatColor.YELLOW);
				sendMessage(caller, "flying: " + levelData.flying,
						ChatColor.YELLOW);
				sendMessage(caller,
						"cancompress: " + levelData.levelCanCompress,
						ChatColor.YELLOW);
				sendMessage(caller, "iscompressed: "
						+ levelData.levelIsCompressed, ChatColor.ORANGE);
				if (levelData.levelIsCompressed) {
					// The blocks array length divided by 1024 and rounded up, e.g. a length of
					// 1500 shows as 2KB; this line is only sent while the level is compressed.
					sendMessage(
							caller,
							"compressedsize: "
									+ (int) Math
											.ceil(levelData.level.blocks.length / 1024f)
									+ "KB", ChatColor.ORANGE);
				}
				sendMessage(caller, "players: "
						+ levelData.connectedPlayers.size(), ChatColor.ORANGE);
			}
			return true;

		}
		return false;
	}

	@Override
	public String getHelpDesc() {
		return "Gets the property of a level";
	}

	@Override
	public void printUsage(final String[] arguments,
			final ServerHandler caller) {
		sendMessage(caller, "/" + arguments[0] + " <name/?>", ChatColor.CYAN);
	}

	// Exposes sendMessage to other classes in this package
	void sendMessagePublic(final ServerHandler caller, final String message,
			final ChatColor color) {
		sendMessage(caller, message, color);
	}
}
