/*
 * Restores the blocks saved by the latest cuboid or replace action of a player: either the caller,
 * or a player named in the first argument. The gzipped record is removed from `undoBuffer` and
 * replayed four shorts at a time (x, y, z, old id) until the stream ends. Naming another player
 * needs a separate permission, and that form also works from the console.
 */
package com.ixrolor.commander;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.abstraction.Server;
import com.vallabex.game.net.ServerHandler;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/** Undoes the last action */
public class UndoCommand extends Command {
	/** The base, so we have access to important things */
	MoreCommands mcBase;
	public UndoCommand(MoreCommands base) {
		mcBase = base;
	}
	@Override public boolean hasPermission(String[] command, ServerHandler caller) {
		// A second argument means undoing someone else's action, which is checked against a
		// different permission.
		if(command.length > 1) {
			return mcBase.perms.hasPermission(caller, "morecommands.building.undo.other");
		} else {
			return mcBase.perms.hasPermission(caller, "morecommands.building.undo.self");
		}
	}
	@Override public boolean execute(String[] arguments, ServerHandler caller) {
		// The console has no player of its own, so it may only undo a named player.
		if(arguments.length < 2 && caller == null) {
			this.sendMessage(caller, "You cannot use this command from the console!", null);
			return true;
		}
		ServerHandler thePlayer = caller;
		if(arguments.length > 1) {
			thePlayer = Server.getHandle(arguments[1]);
		}
		if(thePlayer != null) {
			ByteArrayInputStream bais = null;
			DataInputStream dis = null;
			try {
				if(mcBase.undoBuffer.containsKey(thePlayer)) {
					// remove takes the record out of the map, so each record can be undone only
					// once, even if the replay fails.
					bais = new ByteArrayInputStream(mcBase.undoBuffer.remove(thePlayer));
					dis = new DataInputStream(new GZIPInputStream(bais));
					try {
						// Only an EOFException ends this loop; the four readShort calls follow the
						// x, y, z, old id order the commands write.
						while(true) {
							thePlayer.getLevel().setTile(dis.readShort(), dis.readShort(), 
									dis.readShort(), dis.readShort(), true);
						}
					} catch(EOFException e) {
						bais.close();
						dis.close();
						// Messages go to the caller, not to the player whose blocks were restored.
						this.sendMessage(caller, "Undo complete!", ChatColor.LIME);
					}
				} else {
					this.sendMessage(caller, "Nothing left to undo!", ChatColor.LIME);
				}
			} catch(Exception ex) {
				this.sendMessage(caller, "An unknown error has occured on the server", ChatColor.RED);
				if(bais != null) {
					try {
						bais.close();
					} catch(IOException e) {
						e.printStackTrace();
					}
				}
				if(dis != null) {
					try {
						dis.close();
					} catch(IOException e) {
						e.printStackTrace();
					}
				}
				ex.printStackTrace();
			}
		} else {
			this.sendMessage(caller, arguments[1] + " doesn't exist or is ambiguous", ChatColor.RED);
		}
		return true;
	}
	@Override public String getHelpDesc() {
		return "Undoes your or another player's command";
	}
	/**
	 * Prints the name the command was invoked with.
	 */
	@Override public void printUsage(String[] arguments, ServerHandler caller) {
		this.sendMessage(caller, "/" + arguments[0] + " [player]", ChatColor.CYAN);
	}

}
