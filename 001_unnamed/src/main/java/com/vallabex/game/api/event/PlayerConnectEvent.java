/*
 * Event of type PLAYER_CONNECT, built from a new connection's handler.
 */
package com.vallabex.game.api.event;

import com.vallabex.game.net.ServerHandler;

public class PlayerConnectEvent extends Event {

	public PlayerConnectEvent(ServerHandler handler) {
		super(Type.PLAYER_CONNECT);
	}
}
