/*
 * Runs level generation off the command's thread: it builds a Level from the GenProperties and the
 * plugin's server, hands it to the plugin under the given name, and reports the outcome through
 * the command's sendMessagePublic. Any exception while building or adding the level is reported as
 * a generation failure.
 */
package com.ixrolor.polyterra;

import com.vallabex.game.ChatColor;
import com.vallabex.game.api.abstraction.Level;
import com.vallabex.game.level.gen.GenProperties;
import com.vallabex.game.net.ServerHandler;

class CreationThread implements Runnable {
	private final CreateCommand command;
	private final ServerHandler caller;
	private final String name;
	private final GenProperties genProp;

	public CreationThread(final CreateCommand createCommand,
			final ServerHandler caller, final String name,
			final GenProperties genProp) {
		command = createCommand;
		this.caller = caller;
		this.name = name;
		this.genProp = genProp;
	}

	@Override
	public void run() {
		try {
			final Level level = new Level(genProp, command.plugin.getServer());
			if (command.plugin.addNewLevel(name, level)) {
				command.sendMessagePublic(caller, "Created!",
						ChatColor.GREEN);
			} else {
				command.sendMessagePublic(caller, "Failed to apply level!",
						ChatColor.RED);
			}

		} catch (final Exception ex) {
			command.sendMessagePublic(caller, "Failed to generate level!",
					ChatColor.RED);
		}

	}
}
