/*
 * Event of type PLAYER_POSITION, built from a player's handler and an entity position packet.
 */
package com.vallabex.game.api.event;

import com.vallabex.game.net.ServerHandler;
import com.vallabex.game.net.packet.Packet6EntityPosition;

public class PlayerPositionEvent extends Event {

	public PlayerPositionEvent(ServerHandler handler, Packet6EntityPosition packet) {
		super(Type.PLAYER_POSITION);
	}
}
