/*
 * Event of type PLAYER_JOIN, built from the joining player's handler.
 */
package com.vallabex.game.api.event;

import com.vallabex.game.net.ServerHandler;

public class PlayerJoinEvent extends Event {

	public PlayerJoinEvent(ServerHandler handler) {
		super(Type.PLAYER_JOIN);
	}
}
