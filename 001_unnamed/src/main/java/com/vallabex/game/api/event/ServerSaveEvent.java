/*
 * Event of type SERVER_SAVE, carrying nothing but its type.
 */
package com.vallabex.game.api.event;

public class ServerSaveEvent extends Event {

	public ServerSaveEvent() {
		super(Type.SERVER_SAVE);
	}
}
