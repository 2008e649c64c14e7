/*
 * Event of type PLAYER_SPAWN, built from a player's handler and a spawn packet.
 */
package com.vallabex.game.api.event;

import com.vallabex.game.net.ServerHandler;
import com.vallabex.game.net.packet.Packet5PlayerSpawn;

public class PlayerSpawnEvent extends Event {

	public PlayerSpawnEvent(ServerHandler handler, Packet5PlayerSpawn packet) {
		super(Type.PLAYER_SPAWN);
	}
}
