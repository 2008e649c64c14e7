/*
 * On disconnect, unregisters any event MainPlugin holds for that player, so the per-player event
 * map drops disconnected handlers.
 */
package com.ixrolor.polyterra;

import com.vallabex.game.api.event.PlayerDisconnectEvent;
import com.vallabex.game.api.event.PlayerEventListener;

class PlayerListener extends PlayerEventListener {

	MainPlugin plugin;
	PlayerListener (MainPlugin plugin) {
		this.plugin = plugin;
	}
	
	@Override
	public void onPlayerDisconnected(PlayerDisconnectEvent playerDisconnect) {
		plugin.clearEvents(playerDisconnect.getHandler());
	}

}
