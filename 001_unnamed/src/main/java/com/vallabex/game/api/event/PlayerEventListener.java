/*
 * Passes only PlayerDisconnectEvent to onPlayerDisconnected and ignores other player events;
 * subclasses override the empty hook.
 */
package com.vallabex.game.api.event;

public abstract class PlayerEventListener implements EventListener {

	public void handle(Event event) {
		if (event instanceof PlayerDisconnectEvent) {
			onPlayerDisconnected((PlayerDisconnectEvent) event);
		}
	}

	public void onPlayerDisconnected(PlayerDisconnectEvent event) {
	}
}
