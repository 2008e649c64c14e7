/*
 * Event of type PLAYER_CHAT, built from a player's handler and message.
 */
package com.vallabex.game.api.event;

import com.vallabex.game.net.ServerHandler;

public class PlayerChatEvent extends Event {

	public PlayerChatEvent(ServerHandler handler, String message) {
		super(Type.PLAYER_CHAT);
	}
}
