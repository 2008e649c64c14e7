/*
 * Event of type SERVER_TICK, carrying nothing but its type.
 */
package com.vallabex.game.api.event;

public class ServerTickEvent extends Event {

	public ServerTickEvent() {
		super(Type.SERVER_TICK);
	}
}
