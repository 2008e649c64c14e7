/*
 * Passes only BlockChangeEvent to onBlockChange; subclasses override that empty hook.
 */
package com.vallabex.game.api.event;

public abstract class BlockEventListener implements EventListener {

	public void handle(Event event) {
		if (event instanceof BlockChangeEvent) {
			onBlockChange((BlockChangeEvent) event);
		}
	}

	public void onBlockChange(BlockChangeEvent event) {
	}
}
