/*
 * Handles level creation: hasPermission asks the plugin's manager for polyterra.admin.create, and
 * execute validates the name, reads the optional generator, sizes, flag string and seed, checks
 * the sizes, then starts a CreationThread with the built GenProperties. The name must resolve
 * directly inside the worlds folder, not exist yet, hold no "?" and be creatable as a file, which
 * is made and deleted again as a probe. sendMessagePublic lets CreationThread report back to the
 * caller.
 */
package com.ixrolor.polyterra;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.level.gen.GenProperties;
import com.vallabex.game.level.gen.GenType;
import com.vallabex.game.net.ServerHandler;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Creates a level
 */
public class CreateCommand extends Command {
	public CreateCommand(final MainPlugin plugin) {
		this.plugin = plugin;
	}

	final MainPlugin plugin;

	@Override
	public boolean hasPermission(final String[] command,
			final ServerHandler caller) {
		final PermissionRequestEvent e = plugin.getManager().requestPermission(
				caller, "polyterra.admin.create");
		// Granted when the request was handled and allowed, and always for the console (null
		// caller) or an admin, even if a listener denied it.
		if ((e.wasHandled() && e.hasPermission()) || (caller == null)
				|| caller.isAdmin) {
			return true;
		}
		return false;
	}

	/**
	 * Generates a seed from a string
	 */
	private static long generateSeed(final String[] seedParts, final int start) {
		// Joins the arguments from index start on, separated by spaces.
		String seed = "";
		for (int i = start; i < seedParts.length; i++) {
			seed += seedParts[i] + " ";
		}
		// Drops the trailing space; execute passes start 7 only when args has an eighth element,
		// so seed is never empty here.
		seed = seed.substring(0, seed.length() - 1);
		long seedL;
		try {
			seedL = Long.parseLong(seed);
		} catch (final Exception ex) {
			// A number such as "42" is used as is; other text, e.g. "my world", goes through a
			// name-based UUID whose top 64 bits become the seed, so the same text gives the same
			// seed.
			seedL = UUID.nameUUIDFromBytes(seed.getBytes())
					.getMostSignificantBits();
		}
		return seedL;
	}

	/**
	 * Executes level creation
	 */
	@Override
	public boolean execute(final String[] args,
			final ServerHandler caller) {
		if (args.length > 1) {
			try {
				final String name = args[1];

				// The canonical parent must be the worlds folder itself, so names like "../x" or
				// "a/b" are rejected.
				if (!isInWorldsDir(new File(plugin.worldsDir, name + ".dat"))) {
					sendMessage(caller, "That filename is not valid!",
							ChatColor.RED);
					return true;
				}
				if (new File(plugin.worldsDir, name + ".dat").exists()) {
					sendMessage(caller, "A level with that name already exists!",
							ChatColor.RED);
					return true;
				}
				if (name.contains("?")) {
					sendMessage(caller, "That filename is not valid!",
							ChatColor.RED);
					return true;
				}

				try {
					// A false result means the file could not be made new; the probe file is
					// deleted straight after so the folder is left unchanged.
					if (!new File(plugin.worldsDir, name + ".dat").createNewFile()) {
						sendMessage(caller, "That filename is not valid!",
								ChatColor.RED);
						return true;
					}
					// Delete the file if it was created
					new File(plugin.worldsDir, name + ".dat").delete();
				} catch (final IOException e) {
					sendMessage(caller, "That filename is not valid!",
							ChatColor.RED);
					return true;
				}

				GenType generator = GenType.standardValue();
				int width = 256, height = 64, length = 256;
				final GenProperties genProperties = new GenProperties();
				if (args.length > 2) {
					generator = GenType.fromNameOrId(args[2], null);
					if (generator == null) {
						sendMessage(caller,
								"That level generator is not valid!",
								ChatColor.RED);
						return true;
					}
				}
				if (args.length > 3) {
					// A non-numeric size throws NumberFormatException, caught below with a message
					// and a false return.
					width = Integer.parseInt(args[3]);
				}
				if (args.length > 4) {
					height = Integer.parseInt(args[4]);
				}
				if (args.length > 5) {
					length = Integer.parseInt(args[5]);
				}
				if (args.length > 6) {
					String property = args[6].trim();
					// Short flag strings are padded with 1s to six characters, so "10" becomes
					// "101111": plants on, liquids off, the rest on. Any character but 1 is off,
					// and characters past the sixth are ignored.
					while (property.length() < 6) {
						property += "1";
					}
					genProperties.hasPlants.setValue(property.charAt(0) == '1');
					genProperties.hasLiquids
							.setValue(property.charAt(1) == '1');
					genProperties.hasSediment
							.setValue(property.charAt(2) == '1');
					genProperties.hasOres.setValue(property.charAt(3) == '1');
					genProperties.hasCaves.setValue(property.charAt(4) == '1');
					genProperties.hasBounds.setValue(property.charAt(5) == '1');
				}

				genProperties.height = height;
				genProperties.length = length;
				genProperties.width = width;
				if (args.length > 7) {
					genProperties.seed = generateSeed(args, 7);
				}
				genProperties.generator = generator;
				boolean go = true;
				// The checks don't stop at the first failure, so e.g. width 20 and length 10 get
				// both the multiple-of-16 and the 16x16 message.
				if (width % 16 != 0 || length % 16 != 0) {
					sendMessage(caller,
							"The level size must be a multiple of 16!",
							ChatColor.RED);
					go = false;
				}
				if (width < 16 || length < 16) {
					sendMessage(caller,
							"The level size must be at least 16x16!",
							ChatColor.RED);
					go = false;
				}
				if (width > 10000 || length > 10000 || height > 10000) {
					sendMessage(caller,
							"The level sizes must be at most 10000!",
							ChatColor.RED);
					go = false;
				}
				if (height < 48) {
					sendMessage(caller, "The level height must be at least 48!",
							ChatColor.RED);
					go = false;
				}
				if (go) {
					sendMessage(caller, "Creating Level...", ChatColor.GREEN);
					// Generation runs on its own thread, so execute returns true at once and the
					// outcome arrives later as chat.
					new Thread(new CreationThread(this, caller, name,
							genProperties)).start();
				} else
					return false;
			} catch (final NumberFormatException ex) {
				sendMessage(caller,
						"The level size is not a valid integer!",
						ChatColor.RED);
				return false;
			}
			return true;
		}

		return false;
	}

	/**
	 * Checks that a file lies directly inside the worlds folder
	 */
	private boolean isInWorldsDir(final File file) {
		try {
			// Both sides are canonical, which resolves "." and ".." segments; the folder itself is
			// canonicalised through a "." child. Any IO error counts as outside.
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
		return "Creates a new level";
	}

	@Override
	public void printUsage(final String[] arguments,
			final ServerHandler caller) {
		sendMessage(caller,
				"/" + arguments[0]
						+ " <name> [generator=0.0.11a] [width=256] [height=64]",
				ChatColor.CYAN);
		sendMessage(caller, "   [length=256] [properties=111111] [seed]",
				ChatColor.CYAN);
		sendMessage(caller,
				"Properties are a boolean value, 1 is true and 0 is false",
				ChatColor.CYAN);
		sendMessage(caller,
				"Properties, in order: Plants, Water, Sands, Ores, Caves, HasBounds",
				ChatColor.CYAN);
	}

	/**
	 * Exposes sendMessage to other classes in this package
	 */
	void sendMessagePublic(final ServerHandler caller, final String message,
			final ChatColor color) {
		sendMessage(caller, message, color);
	}
}
