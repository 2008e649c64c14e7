/*
 * Event of type PLAYER_TELEPORT, built from a player's handler and an entity teleport packet.
 */
package com.vallabex.game.api.event;

import com.vallabex.game.net.ServerHandler;
import com.vallabex.game.net.packet.Packet7EntityTeleport;

public class PlayerTeleportEvent extends Event {

	public PlayerTeleportEvent(ServerHandler handler, Packet7EntityTeleport packet) {
		super(Type.PLAYER_TELEPORT);
	}
}
