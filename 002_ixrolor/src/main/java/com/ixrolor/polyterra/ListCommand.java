/*
 * Implements the "levels" command, which lists every name.dat in the worlds directory that the
 * caller may join, eight per page. getAllAllowedLevels builds the sorted list: loaded levels with
 * their display name and player count come first, unloaded ones after. printListPage then takes
 * one page from that list, using the one-based page number that execute reads from the arguments.
 */
package com.ixrolor.polyterra;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ListCommand extends Command {
	
	/**
	 * Page size used both for the page count and for the slice bounds.
	 */
	public int MAX_PAGE_SIZE = 8; 
	
	/**
	 * page is zero-based, and pages is the last valid index. With 17 levels, (17 - 1) / 8 = 2, so
	 * indices 0 to 2 are valid and index 2 shows only the 17th level; 16 levels make two pages.
	 */
	public void printListPage(int page, ServerHandler caller) {
		ArrayList<String> levels = getAllAllowedLevels(caller);
		// With no levels, (0 - 1) / 8 truncates to 0 in Java, so page 0 is still valid and prints
		// only the header.
		int pages = (levels.size() - 1) / MAX_PAGE_SIZE;
		if (page >= 0 && page <= pages) {
			sendMessage(caller, "--------------Levels page " + (page+1) + " out of " + (pages+1) + "--------------", ChatColor.NONE);
			for (int i = page * MAX_PAGE_SIZE; i < Math.min(levels.size(), page * MAX_PAGE_SIZE + MAX_PAGE_SIZE); i++) {
				sendMessage(caller, levels.get(i), ChatColor.MAGENTA);
			}
		} else {
			sendMessage(caller, "You have reached the last page of the help command", ChatColor.YELLOW);
		}
		
	}
	
	private ArrayList<String> getAllAllowedLevels(ServerHandler caller) {
		ArrayList<String> levels = new ArrayList<String>();  
		ArrayList<String> levelsNotLoaded = new ArrayList<String>();
		// Level names are the file names lowercased with ".dat" removed, which matches the
		// lowercase keys MainPlugin stores.
		for (File f : plugin.worldsDir.listFiles()) {
			if (f.getName().endsWith(".dat")) {
				String name = f.getName().replace(".dat", "").toLowerCase();
				PermissionRequestEvent event = plugin.getManager().requestPermission( caller , "polyterra.standard.join." + name);
				// A permission request that no handler answered counts as allowed.
				if (!event.wasHandled() || event.hasPermission()) {
					if (plugin.nameToLevel.containsKey(name)) {
						levels.add(name+"&f: " + plugin.nameToLevel.get(name).levelDisplayName + " (" + plugin.nameToLevel.get(name).connectedPlayers.size() + " playing)");
					} else {
						levelsNotLoaded.add(name+ ChatColor.GREY +": level not loaded");
					}
				}
			}
		}
		Collections.sort(levels);
		Collections.sort(levelsNotLoaded);
		// The two halves are sorted separately, so loaded levels always come before unloaded ones.
		levels.addAll(levelsNotLoaded);
		return levels;
	}
	
	final MainPlugin plugin;
	public ListCommand(MainPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean hasPermission(String[] command, ServerHandler caller) {
		// If no handler answers the request, everyone may use the command.
		PermissionRequestEvent event = requestPermission(caller, "polyterra.standard.list");
		if (event.wasHandled()) {
			return event.hasPermission();
		}
		return true;
	}

	@Override
	public boolean execute(String[] arguments, ServerHandler caller) {
		if (arguments.length >= 2) {
			try {
				// Turns the user's one-based page into a zero-based index; "0" becomes -1 and
				// shows the last-page message, while non-numeric input returns false.
				printListPage(Integer.parseInt(arguments[1])-1, caller);
			} catch (NumberFormatException e) {
				return false;
			}
		} else {
			printListPage(0, caller);
		}
		
		return true;
	}

	@Override
	public String getHelpDesc() {
		return "Lists all unloaded and levels";
	}

	@Override
	public void printUsage(String[] arguments, ServerHandler caller) {
		sendMessage(caller, "/" + arguments[0] + " [page]", ChatColor.CYAN);
	}
	
	void sendMessagePublic(ServerHandler caller, String message, ChatColor color) {
		sendMessage(caller, message, color);
	}

}
