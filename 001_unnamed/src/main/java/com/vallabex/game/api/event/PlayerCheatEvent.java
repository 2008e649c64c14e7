package com.vallabex.game.api.event;

import com.vallabex.game.net.ServerHandler;

/**
 * A player broke a building rule; cancelling it skips the server's response to it.
 */
public class PlayerCheatEvent extends Event {

	public enum CheatType {
		BLOCK_SPEED, BLOCK_DISTANCE, BLOCK_TYPE
	}

	public PlayerCheatEvent(ServerHandler handler, CheatType type, Object[] data) {
		super(Type.PLAYER_CHEAT);
	}
}
