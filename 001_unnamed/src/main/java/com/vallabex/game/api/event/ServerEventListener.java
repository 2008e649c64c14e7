/*
 * Sorts server events by class into three empty hooks, tick, save and command, tested in that
 * order. Any other event is ignored, and subclasses override only the hooks they need.
 */
package com.vallabex.game.api.event;

public abstract class ServerEventListener implements EventListener {

	public void handle(Event event) {
		if (event instanceof ServerTickEvent) {
			onServerTick((ServerTickEvent) event);
		} else if (event instanceof ServerSaveEvent) {
			onServerSave((ServerSaveEvent) event);
		} else if (event instanceof ServerCommandEvent) {
			onServerCommand((ServerCommandEvent) event);
		}
	}

	public void onServerTick(ServerTickEvent event) {
	}

	public void onServerSave(ServerSaveEvent event) {
	}

	public void onServerCommand(ServerCommandEvent event) {
	}
}
