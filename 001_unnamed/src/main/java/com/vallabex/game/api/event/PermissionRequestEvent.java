package com.vallabex.game.api.event;

import com.vallabex.game.net.ServerHandler;

/**
 * Asks the listeners whether commander (null for the console) holds the permission node.
 */
public class PermissionRequestEvent extends Event {
	public final ServerHandler commander;
	public final String permission;
	private boolean handled = false;
	private boolean granted = false;

	public PermissionRequestEvent(ServerHandler commander, String permission) {
		super(Type.PERMISSION_REQUEST);
		this.commander = commander;
		this.permission = permission;
	}

	public void setPermission(boolean granted) {
		this.granted = granted;
		handled = true;
	}

	/**
	 * @return true once a listener has answered
	 */
	public boolean wasHandled() {
		return handled;
	}

	public boolean hasPermission() {
		return granted;
	}
}
