/*
 * Lets a player replace every block of one id with another id inside the box between two clicked
 * blocks, and records the old blocks for undo. `execute` reads the size limit and both ids, then
 * registers a one-shot listener in the shared `eventHolder` map. The first click is reverted and
 * becomes corner 1; at that point the player must be allowed to place both ids or the selection
 * ends. The second click removes the listener, counts the matching blocks, checks that count
 * against the limit, then swaps them and writes each old block to the gzipped undo record in
 * `undoBuffer`.
 */
package com.ixrolor.commander;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.BlockChangeEvent;
import com.vallabex.game.api.event.BlockEventListener;
import com.vallabex.game.api.event.Event;
import com.vallabex.game.net.ServerHandler;
import com.vallabex.game.net.packet.Packet9Chat;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/** Replaces one block type with another in a cuboid */
public class ReplaceCommand extends Command {
	/** The base, so we have access to important things */
	MoreCommands mcBase;
	public ReplaceCommand(MoreCommands base) {
		mcBase = base;
	}
	@Override public boolean hasPermission(String[] command, ServerHandler caller) {
		return mcBase.perms.hasPermission(caller, "morecommands.building.replace");
	}
	@Override public boolean execute(final String[] arguments, final ServerHandler handler) {
		if(handler == null) {
			this.sendMessage(handler, "You cannot use this command from the console!", null);
			return true;
		}
		// The limit is the number after the prefix, e.g. "morecommands.building.replace.size.200"
		// allows 200 replaced blocks; without the permission the limit is Integer.MAX_VALUE.
		String perm = mcBase.perms.getFirstMatchingPermission(handler, "morecommands.building.replace.size.");
		int maxReplace;
		if(perm != null) {
			try {
				maxReplace = Integer.parseInt(perm.replace("morecommands.building.replace.size.", ""));
			} catch(NumberFormatException e) {
				this.sendMessage(handler, "The permission could not be parsed!", ChatColor.RED);
				return true;
			}
		} else {
			maxReplace = Integer.MAX_VALUE;
		}
		// A pending selection from either this command or /cuboid is cancelled instead of starting
		// a new one.
		if(mcBase.eventHolder.get(handler) != null) {
			mcBase.getManager().unregisterEvent(mcBase.eventHolder.get(handler));
			mcBase.eventHolder.remove(handler);
			handler.sendPacket(new Packet9Chat("&aCancelled previous event"));
			return true;
		}
		final int max = maxReplace;
		handler.sendPacket(new Packet9Chat("&ePlace two blocks"));
		// Needs both ids after the command name; with fewer, it returns false and registers no
		// listener.
		if(arguments.length > 2) {
			try {
				final int id = Integer.parseInt(arguments[1].trim());
				final int newId = Integer.parseInt(arguments[2].trim());
				mcBase.eventHolder.put(handler, mcBase.registerEvent(Event.Type.BLOCK_CHANGE, new BlockEventListener() {

					int pos1x = -1;
					int pos1y = -1;
					int pos1z = -1;
					
					@Override
					public void onBlockChange(BlockChangeEvent event) {
						if(handler != event.getHandler() || event.isCancelled()) return;
						event.cancel();
						if(this.pos1x > -1) {
							// The listener removes itself first, so a rejected oversized area
							// still ends the selection.
							mcBase.getManager().unregisterEvent(mcBase.eventHolder.get(handler));
							mcBase.eventHolder.remove(handler);
							int willChange = 0;
							// Counts only blocks that hold the source id. For example, corners
							// (0,0,0) and (1,1,0) span 4 blocks; if 3 of them hold id, willChange
							// is 3, and the 4th is left untouched by both loops.
							for(int x = Math.min(this.pos1x, event.getX()); x <= Math.max(this.pos1x, event.getX()); x++) {
								for(int y = Math.min(this.pos1y, event.getY()); y <= Math.max(this.pos1y, event.getY()); y++) {
									for(int z = Math.min(this.pos1z, event.getZ()); z <= Math.max(this.pos1z, event.getZ()); z++) {
										if(handler.getLevel().getTile(x, y, z) == id) {
											willChange++;
										}
									}
								}
							}
							if(willChange > max) {
								handler.sendPacket(new Packet9Chat("&cReplacement area too large: " + willChange));
								handler.sendPacket(new Packet9Chat("&cYour maximum: " + max));
								return;
							}
							// Record layout matches CuboidCommand: four shorts per changed block
							// (x, y, z, old id), read back in that order by UndoCommand.
							ByteArrayOutputStream baos = null;
							DataOutputStream gzip = null;
							try {
								baos = new ByteArrayOutputStream();
								gzip = new DataOutputStream(new GZIPOutputStream(baos));
								for(int x = Math.min(this.pos1x, event.getX()); x <= Math.max(this.pos1x, event.getX()); x++) {
									for(int y = Math.min(this.pos1y, event.getY()); y <= Math.max(this.pos1y, event.getY()); y++) {
										for(int z = Math.min(this.pos1z, event.getZ()); z <= Math.max(this.pos1z, event.getZ()); z++) {
											if(handler.getLevel().getTile(x, y, z) == id) {
												gzip.writeShort(x);
												gzip.writeShort(y);
												gzip.writeShort(z);
												gzip.writeShort(handler.getLevel().getTile(x, y, z));
												handler.getLevel().setTile(x, y, z, newId, false);
											}
										}
									}
								}
								// Closing the GZIP stream first flushes its trailer into baos, so
								// toByteArray returns a complete stream.
								gzip.close();
								gzip = null;
								baos.close();
								// Overwrites any earlier undo record for this player; only the
								// latest action is kept.
								mcBase.undoBuffer.put(handler, baos.toByteArray());
								baos = null;
								handler.sendPacket(new Packet9Chat("&aFinished replacement! Changed " + willChange + " blocks."));
							} catch(Exception ex) {
								handler.sendPacket(new Packet9Chat(
										"&4An unknown error has occured on the server"));
								if(gzip != null) {
									try {
										gzip.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								if(baos != null) {
									try {
										baos.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								ex.printStackTrace();
								return;
							}
						} else {
							handler.sendPacket(new Packet9Chat(
									"&ePlaced position 1"));
							// Writes back the old block at the clicked spot, so marking corner 1
							// changes nothing in the world.
							handler.getLevel().setTile(event.getX(), event.getY(), event.getZ(), event.getOldId(), false);
							this.pos1x = event.getX();
							this.pos1y = event.getY();
							this.pos1z = event.getZ();
							// Bad hack to check block placement
							if(!handler.getAllowedBlocks().contains(id) || !handler.getAllowedBlocks().contains(newId)) {
								handler.sendPacket(new Packet9Chat(
										"&cYou cannot place blocks with ID = " + (handler.getAllowedBlocks().contains(id) ? newId : id)));
								mcBase.getManager().unregisterEvent(mcBase.eventHolder.get(handler));
								mcBase.eventHolder.remove(handler);
							}
						}
					}
				}, Event.Priority.NORMAL));
			} catch(NumberFormatException ex) {
				handler.sendPacket(new Packet9Chat("&cThat is not a valid number"));
			}
		} else {
			return false;
		}
		return true;
	}
	@Override public String getHelpDesc() {
		return "Replaces one block with another in the selected area";
	}
	@Override public void printUsage(String[] arguments, ServerHandler caller) {
		this.sendMessage(caller, "/" + arguments[0] + " <block id to replace> <block id>", ChatColor.CYAN);
	}
}
