/*
 * On disconnect, removes the player from the connected set of the loaded level they were on. When
 * that set becomes empty and the level allows compression, it compresses the level's blocks in
 * memory.
 */
package com.ixrolor.polyterra;

import com.vallabex.game.api.event.PlayerDisconnectEvent;
import com.vallabex.game.api.event.PlayerEventListener;
import com.vallabex.game.net.ServerHandler;

class PlayerDisconnectListener extends PlayerEventListener {
	
	MainPlugin plugin;

	public PlayerDisconnectListener(MainPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public void onPlayerDisconnected(PlayerDisconnectEvent event) {
		ServerHandler handler = event.getHandler();
		// Players with no level are skipped.
		if (handler.getLevel() == null) return;
		LevelData data = plugin.getDataFromLevel(handler.getLevel());
		if (data != null) {
			data.connectedPlayers.remove(handler);
			if (data.levelCanCompress && data.connectedPlayers.size() == 0) {
				try {
					data.compress();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
