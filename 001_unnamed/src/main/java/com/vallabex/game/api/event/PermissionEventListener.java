/*
 * Passes only PermissionRequestEvent to onPermissionRequest; subclasses override that empty hook
 * to answer.
 */
package com.vallabex.game.api.event;

public abstract class PermissionEventListener implements EventListener {

	public void handle(Event event) {
		if (event instanceof PermissionRequestEvent) {
			onPermissionRequest((PermissionRequestEvent) event);
		}
	}

	public void onPermissionRequest(PermissionRequestEvent event) {
	}
}
