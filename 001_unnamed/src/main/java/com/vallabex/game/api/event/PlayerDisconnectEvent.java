/*
 * Event of type PLAYER_DISCONNECT that keeps the leaving player's handler, which listeners read
 * through getHandler.
 */
package com.vallabex.game.api.event;

import com.vallabex.game.net.ServerHandler;

public class PlayerDisconnectEvent extends Event {
	private final ServerHandler handler;

	public PlayerDisconnectEvent(ServerHandler handler) {
		super(Type.PLAYER_DISCONNECT);
		this.handler = handler;
	}

	public ServerHandler getHandler() {
		return handler;
	}
}
