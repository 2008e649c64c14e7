package com.ixrolor.perms;

import com.vallabex.game.api.JavaPlugin;
import com.vallabex.game.net.ServerHandler;
import com.vallabex.game.net.packet.Packet9Chat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the parsed perms.json. A null json means every lookup reports corrupt permissions and
 * denies.
 */
class PermissionsManager {
	public PermissionsManager(final JavaPlugin permissions) {
		plugin = permissions;
		jsonPerms = new File(plugin.getPluginDirectory(), "perms.json");
		loadPerms();
	}

	JavaPlugin plugin;
	File jsonPerms;
	JSONObject json;

	/**
	 * Loads permissions
	 */
	void loadPerms() {
		// A missing file is created with a default group "*" that grants social.*, server.public.*
		// and polyterra.standard.*, plus an empty player map.
		if (!jsonPerms.exists()) {
			try {
				jsonPerms.createNewFile();
				json = new JSONObject();
				JSONObject groupObject = new JSONObject();
				groupObject.put("*", new JSONArray().put("social.*")
						.put("server.public.*").put("polyterra.standard.*"));
				json.put("group", groupObject);
				final JSONObject player = new JSONObject();

				json.put("player", player);

				final BufferedWriter writer = new BufferedWriter(
						new FileWriter(jsonPerms));
				// Indented by one space per level.
				writer.write(json.toString(1));
				writer.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		} else {
			try (Scanner scanner = new Scanner(jsonPerms)) {
				// The \Z delimiter makes the whole file a single token. A parse or open failure, or
				// an empty file, leaves json null.
				json = new JSONObject(scanner.useDelimiter("\\Z").next());
			} catch (final JSONException | NoSuchElementException e) {
				json = null;
				e.printStackTrace();
			} catch (final FileNotFoundException e) {
				json = null;
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns whether a player has permissions to do an action
	 */
	boolean hasPermissions(String permission, final ServerHandler playerHandler) {
		permission = permission.trim().toLowerCase();
		// Checked before any JSON lookup, so a null or admin caller is granted even when the file
		// is corrupt.
		if (playerHandler == null || playerHandler.isAdmin)
			return true;
		final LinkedHashSet<String> permlist = getPermList(
				permission.toLowerCase(), playerHandler);
		// A "-node" entry denies the node even when "*" or a wildcard would grant it. A null list,
		// meaning corrupt JSON, denies.
		if ((permlist != null)
				&& !permlist.contains("-" + permission)
				&& (permlist.contains("*") || permlist.contains(permission) || checkSteppingAsterisk(
						permission, permlist))) {
			return true;
		}
		return false;
	}

	/**
	 * Finds the first matching permission in the player's list
	 */
	String getFirstMatchingPermission(final String permission,
			final ServerHandler playerHandler) {
		final LinkedHashSet<String> permlist = getPermList(
				permission.toLowerCase(), playerHandler);
		// A null list, meaning corrupt JSON, matches nothing.
		if (permlist == null) {
			return null;
		}
		for (final String entry : permlist) {
			if (entry.startsWith(permission)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Checks for *'s in the middle of permissions
	 */
	private static boolean checkSteppingAsterisk(final String permission,
			final LinkedHashSet<String> list) {
		// Split player.spawn.home -> { "player", "spawn", "home" }

		final String[] permBreakdown = permission.split("\\.");
		// Builds a string from the permission and when collection permissions,
		// the asterisks will be added to the end of the current permission
		for (int i = 1; i <= permBreakdown.length; i++) {
			// Tries every prefix wildcard. For "player.spawn.home" this checks "*", "player.*" and
			// "player.spawn.*", but not "player.spawn.home.*".
			String perm = "";
			for (int x = 0; x < i - 1; x++) {
				perm += permBreakdown[x] + ".";
			}
			perm += "*";
			if (list.contains(perm)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the permission list for the specified player
	 */
	LinkedHashSet<String> getPermList(final String permission,
			final ServerHandler player) {
		final LinkedHashSet<String> perms = new LinkedHashSet<String>();
		// Player keys in perms.json must be lowercase to match.
		final String playerName = player.getPlayerName().toLowerCase();
		try {
			if (json == null)
				throw new Exception("JSON not valid");

			final JSONObject groups = json.getJSONObject("group");
			// Every player starts with the default group, even one with no entry.
			final JSONArray defaultGroup = groups.getJSONArray("*");
			for (int i = 0; i < defaultGroup.length(); i++) {
				perms.add(defaultGroup.getString(i));
			}

			// Gets the player's permission profile
			final JSONObject players = json.getJSONObject("player");
			if (players.has(playerName)) {
				final JSONObject playerJson = players.getJSONObject(playerName);
				JSONArray playerGroups = null;
				if (playerJson.has("groups")) {
					playerGroups = playerJson.getJSONArray("groups");
				}

				JSONArray playerPerms = null;
				if (playerJson.has("perms")) {
					playerPerms = playerJson.getJSONArray("perms");
				}

				/**
				 * Code to remove and add permissions
				 */
				if (playerPerms != null) {
					// A "+node" entry only cancels an earlier "-node" and is not added itself.
					// Player perms are applied before group perms, so a group's "+x" can cancel
					// the player's own "-x".
					for (int j = 0; j < playerPerms.length(); j++) {
						final String perm = playerPerms.getString(j);
						if (perm.startsWith("+")) {
							perms.remove("-"
									+ perm.replaceFirst("\\+", ""));
						} else {
							perms.add(perm);
						}
					}
				}
				/**
				 * Groups allow you to contain a list of permissions for many
				 * users Players can have multiple groups
				 */
				if (playerGroups != null) {
					for (int x = 0; x < playerGroups.length(); x++) {
						// Group names that don't exist are skipped.
						if (groups.has(playerGroups.getString(x))) {
							final JSONArray group = groups
									.getJSONArray(playerGroups.getString(x));
							for (int k = 0; k < group.length(); k++) {
								final String groupPerm = group.getString(k);
								if (groupPerm.startsWith("+")) {
									perms.remove("-"
											+ groupPerm.replaceFirst(
													"\\+", ""));
								} else {
									perms.add(groupPerm);
								}
							}
						}
					}
				} else
					return perms;
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
			player.sendPacket(new Packet9Chat(
					"&cPermissions are corrupt or not in JSON format,"));
			player.sendPacket(new Packet9Chat(
					"&cPlease contact the server administrator."));
			// Null tells callers the permissions are unusable, and the player has already been
			// told.
			return null;
		}

		return perms;
	}
}
