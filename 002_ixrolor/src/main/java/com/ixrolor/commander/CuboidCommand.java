/*
 * Lets a player fill the box between two clicked blocks with one block id, and records what it
 * overwrote so the undo command can restore it. `execute` reads the player's size limit and the
 * optional id, then registers a one-shot block-change listener in the shared `eventHolder` map.
 * The first click the listener sees is reverted and stored as corner 1. The second click
 * unregisters the listener, counts the blocks that would change and checks the count against the
 * limit. It then writes each overwritten block to a gzipped undo record in `undoBuffer` as it
 * replaces it.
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

import unnamed.Block;

/** Makes a cuboid with one block ID */
public class CuboidCommand extends Command {
	/** The base, so we have access to important things */
	MoreCommands mcBase;
	public CuboidCommand(MoreCommands base) {
		mcBase = base;
	}
	/**
	 * The base permission only gates the command; the block limit comes from a separate numbered
	 * permission read in execute.
	 */
	@Override public boolean hasPermission(String[] command, ServerHandler caller) {
		return mcBase.perms.hasPermission(caller, "morecommands.building.cuboid");
	}
	@Override public boolean execute(final String[] arguments, final ServerHandler handler) {
		if(handler == null) {
			this.sendMessage(handler, "You cannot use this command from the console!", null);
			return true;
		}
		// The limit is the number after the prefix, e.g. "morecommands.building.cuboid.size.500"
		// gives 500; with no such permission the limit is Integer.MAX_VALUE, so in effect there is
		// none.
		String perm = mcBase.perms.getFirstMatchingPermission(handler, "morecommands.building.cuboid.size.");
		int max_cuboid;
		if(perm != null) {
			try {
				max_cuboid = Integer.parseInt(perm.replace("morecommands.building.cuboid.size.", ""));
			} catch(NumberFormatException e) {
				this.sendMessage(handler, "The permission could not be parsed!", ChatColor.RED);
				return true;
			}
		} else {
			max_cuboid = Integer.MAX_VALUE;
		}
		// Running the command while this player already has a pending selection only cancels that
		// selection. Because `eventHolder` is shared with the replace command, a pending /replace
		// is cancelled this way too.
		if(mcBase.eventHolder.get(handler) != null) {
			mcBase.getManager().unregisterEvent(mcBase.eventHolder.get(handler));
			mcBase.eventHolder.remove(handler);
			handler.sendPacket(new Packet9Chat("&aCancelled previous event"));
			return true;
		}
		final int baseId;
		// arguments[0] is the command name as typed, so the optional id is arguments[1]; an
		// unparsable or out-of-range id lands in the same catch.
		if(arguments.length > 1) {
			try {
				baseId = Integer.parseInt(arguments[1]);
				// Id 0 is accepted without an entry in Block.blocks. Any other id must have a
				// non-null entry.
				if(baseId >= 0 && baseId < Block.blocks.length && (baseId == 0 || Block.blocks[baseId] != null)) {
				} else {
					throw new NumberFormatException();
				}
			} catch(NumberFormatException ex) {
				this.sendMessage(handler, "That is not a valid block ID!", ChatColor.BRIGHT_RED);
				return true;
			}
		} else {
			// -1 tells the listener to use the id of the block the player actually places at
			// corner 1.
			baseId = -1;
		}
		// Final copy so the anonymous listener can capture the limit.
		final int max = max_cuboid;
		handler.sendPacket(new Packet9Chat("&ePlace two blocks"));
		mcBase.eventHolder.put(handler, mcBase.registerEvent(Event.Type.BLOCK_CHANGE, new BlockEventListener() {

			int pos1x = -1;
			int pos1y = -1;
			int pos1z = -1;
			int id = -1;
			
			@Override
			public void onBlockChange(BlockChangeEvent event) {
				// Reacts only to this player's changes that no earlier listener has already
				// cancelled.
				if(handler != event.getHandler() || event.isCancelled()) return;
				event.cancel();
				if(this.pos1x > -1) {
					// The listener removes itself before doing any work, so even a rejected
					// oversized cuboid ends the selection and the command must be run again.
					mcBase.getManager().unregisterEvent(mcBase.eventHolder.get(handler));
					mcBase.eventHolder.remove(handler);
					int willChange = 0;
					// Counts only blocks that differ from the fill id. For example, corners
					// (2,5,7) and (4,5,6) span x 2..4, y 5, z 6..7, which is 6 blocks; if 2
					// already hold the id, willChange is 4.
					for(int x = Math.min(this.pos1x, event.getX()); x <= Math.max(this.pos1x, event.getX()); x++) {
						for(int y = Math.min(this.pos1y, event.getY()); y <= Math.max(this.pos1y, event.getY()); y++) {
							for(int z = Math.min(this.pos1z, event.getZ()); z <= Math.max(this.pos1z, event.getZ()); z++) {
								if(handler.getLevel().getTile(x, y, z) != id) {
									willChange++;
								}
							}
						}
					}
					if(willChange > max) {
						handler.sendPacket(new Packet9Chat("&cCuboid too large: " + willChange));
						handler.sendPacket(new Packet9Chat("&cYour maximum: " + max));
						return;
					}
					// Each changed block becomes four shorts in the undo record: x, y, z and its
					// old id, in the order UndoCommand reads them back.
					ByteArrayOutputStream baos = null;
					DataOutputStream gzip = null;
					try {
						baos = new ByteArrayOutputStream();
						gzip = new DataOutputStream(new GZIPOutputStream(baos));
						for(int x = Math.min(this.pos1x, event.getX()); x <= Math.max(this.pos1x, event.getX()); x++) {
							for(int y = Math.min(this.pos1y, event.getY()); y <= Math.max(this.pos1y, event.getY()); y++) {
								for(int z = Math.min(this.pos1z, event.getZ()); z <= Math.max(this.pos1z, event.getZ()); z++) {
									if(handler.getLevel().getTile(x, y, z) != this.id) {
										gzip.writeShort(x);
										gzip.writeShort(y);
										gzip.writeShort(z);
										gzip.writeShort(handler.getLevel().getTile(x, y, z));
										handler.getLevel().setTile(x, y, z, this.id, false);
									}
								}
							}
						}
						// Closing the GZIP stream writes its trailer into baos; taking the bytes
						// before this would leave an incomplete record.
						gzip.close();
						gzip = null;
						baos.close();
						// Replaces any earlier record for this player, so only the most recent
						// cuboid or replace can be undone.
						mcBase.undoBuffer.put(handler, baos.toByteArray());
						baos = null;
						handler.sendPacket(new Packet9Chat("&aFinished cuboid! Changed " + willChange + " blocks."));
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
					this.id = event.getNewId();
					if(baseId >= 0) {
						this.id = baseId;
						handler.sendPacket(new Packet9Chat(
								"&ePlaced position 1, using ID = " + this.id));
					} else {
						handler.sendPacket(new Packet9Chat(
								"&ePlaced position 1"));
					}
					// Puts back the block that was at the first click, so marking corner 1 leaves
					// the world unchanged.
					handler.getLevel().setTile(event.getX(), event.getY(), event.getZ(), event.getOldId(), false);
					this.pos1x = event.getX();
					this.pos1y = event.getY();
					this.pos1z = event.getZ();
					// Bad hack to check block placement
					if(!handler.getAllowedBlocks().contains(id)) {
						handler.sendPacket(new Packet9Chat(
								"&cYou cannot place blocks with ID = " + this.id));
						// Ends the selection here, so the second click never reaches the fill
						// branch.
						mcBase.getManager().unregisterEvent(mcBase.eventHolder.get(handler));
						mcBase.eventHolder.remove(handler);
					}
				}
			}
		}, Event.Priority.NORMAL));
		return true;
	}
	@Override public String getHelpDesc() {
		return "Makes a cuboid with the selected block";
	}
	/**
	 * Uses the name the command was invoked with, so the alias prints as "/z [id]".
	 */
	@Override public void printUsage(String[] arguments, ServerHandler caller) {
		this.sendMessage(caller, "/" + arguments[0] + " [id]", ChatColor.CYAN);
	}
}
