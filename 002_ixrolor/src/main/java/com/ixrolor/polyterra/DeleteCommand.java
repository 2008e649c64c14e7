/*
 * Deletes an unloaded level's files after a yes/no confirmation. hasPermission asks for
 * polyterra.admin.delete, with the lowercased level name appended when given. execute refuses
 * loaded levels, checks that the .dat file sits directly in the worlds folder and exists, then
 * registers a command listener through the plugin and stores it for the caller with addEvent. The
 * caller's next command answers it; on "yes" the .dat and .properties files are deleted, and
 * clearEvents is called after either answer.
 */
package com.ixrolor.polyterra;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.Event;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.api.event.ServerCommandEvent;
import com.vallabex.game.api.event.ServerEventListener;
import com.vallabex.game.net.ServerHandler;

import java.io.File;
import java.io.IOException;

/**
 * Deletes a level
 */
public class DeleteCommand extends Command {
	public DeleteCommand(final MainPlugin plugin) {
		this.plugin = plugin;
	}

	final MainPlugin plugin;

	@Override
	public boolean hasPermission(final String[] command,
			final ServerHandler caller) {
		PermissionRequestEvent event;
		if (command.length > 1) {
			// For example "/delete Alpha" asks for polyterra.admin.delete.alpha, so access can be
			// granted per level.
			event = plugin.getManager().requestPermission(
					caller,
					"polyterra.admin.delete."
							+ command[1].trim().toLowerCase());
		} else {
			event = plugin.getManager().requestPermission(caller,
					"polyterra.admin.delete");
		}
		// A handled event decides outright, so a denial applies even to admins; only an unhandled
		// request falls back to console or admin access.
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
			// Lowercased before both the loaded-level lookup and the file name, so "Alpha" refers
			// to alpha.dat.
			final String levelToDestroy = args[1].toLowerCase();
			if (plugin.nameToLevel.containsKey(levelToDestroy)) {
				sendMessage(caller,
						"You must unload the level before deletion",
						ChatColor.RED);
				return true;
			}

			final File levelFile = new File(plugin.worldsDir, levelToDestroy
					+ ".dat");
			if (isInWorldsDir(levelFile) && levelFile.exists()) {
				sendMessage(caller, "Are you sure? Use the command /yes or /no",
						ChatColor.YELLOW);
				plugin.addEvent(
						caller,
						plugin.registerEvent(Event.Type.SERVER_COMMAND,
								new ServerEventListener() {
									@Override
									public void onServerCommand(
											final ServerCommandEvent commandEvent) {
										// Only the caller's next command answers. It is consumed
										// so it doesn't run as a normal command. Any reply other
										// than "yes" cancels.
										if (commandEvent.getHandler() != caller) {
											return;
										}
										commandEvent.cancel();

										if (commandEvent.getMessage().trim()
												.equalsIgnoreCase("yes")) {
											DeleteCommand.this.sendMessage(caller,
													"Deleting level...",
													ChatColor.YELLOW);
											final boolean delete = new File(
													plugin.worldsDir,
													levelToDestroy + ".dat")
													.delete();
											// The .properties file is removed only after the .dat
											// file has been deleted.
											if (delete) {
												new File(
														plugin.worldsDir,
														levelToDestroy
																+ ".properties")
														.delete();
												DeleteCommand.this.sendMessage(caller, "Deleted!",
														ChatColor.LIME);
											} else {
												DeleteCommand.this.sendMessage(caller,
														"Failed to delete! (Was it already removed?)",
														ChatColor.RED);
											}
										} else {
											DeleteCommand.this.sendMessage(caller, "Cancelled!",
													ChatColor.LIME);
										}
										// Called after any answer, whether "yes" or anything else.
										plugin.clearEvents(caller);
									}
								}, Event.Priority.REALTIME));
			} else {
				sendMessage(caller, "That level does not exist!", ChatColor.RED);
			}
			return true;
		} else
			return false;
	}

	/**
	 * Checks that a file lies directly inside the worlds folder
	 */
	private boolean isInWorldsDir(final File file) {
		try {
			// Canonical paths resolve "." and ".." segments, so names like "../x" fail the parent
			// check; an IO error counts as outside.
			final File parent = file.getCanonicalFile().getParentFile();
			return parent != null
					&& parent.equals(new File(plugin.worldsDir, ".")
							.getCanonicalFile());
		} catch (final IOException e) {
			return false;
		}
	}

	@Override
	public String getHelpDesc() {
		return "Deletes a level that exists but is not currently loaded";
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
