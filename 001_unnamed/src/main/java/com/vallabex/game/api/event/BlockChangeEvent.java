/*
 * Carries one pending tile change to listeners as a BLOCK_CHANGE event. It holds the handler that
 * caused it, the level, the x, y and z of the tile, and the tile id before and after. The
 * constructor sets every field, and all are final, so a listener can read the change but not alter
 * it.
 */
package com.vallabex.game.api.event;

import com.vallabex.game.api.abstraction.Level;
import com.vallabex.game.net.ServerHandler;

/**
 * A tile about to change; the handler is null when the server itself changes it.
 */
public class BlockChangeEvent extends Event {
	private final ServerHandler handler;
	private final Level level;
	private final int x, y, z, oldId, newId;

	public BlockChangeEvent(ServerHandler handler, Level level, int x, int y, int z, int oldId, int newId) {
		super(Type.BLOCK_CHANGE);
		this.handler = handler;
		this.level = level;
		this.x = x;
		this.y = y;
		this.z = z;
		this.oldId = oldId;
		this.newId = newId;
	}

	public ServerHandler getHandler() {
		return handler;
	}

	public Level getLevel() {
		return level;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public int getOldId() {
		return oldId;
	}

	public int getNewId() {
		return newId;
	}
}
