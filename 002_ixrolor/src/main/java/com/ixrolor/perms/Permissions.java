/*
 * Answers the server's permission requests from a JSON-backed PermissionsManager. init builds the
 * manager first, then registers a realtime-priority listener that sets each
 * PermissionRequestEvent's result from hasPermission. Both public lookups delegate to the manager,
 * so they rely on init having run.
 */
package com.ixrolor.perms;

import com.vallabex.game.api.JavaPlugin;
import com.vallabex.game.api.abstraction.Server;
import com.vallabex.game.api.event.Event;
import com.vallabex.game.api.event.PermissionEventListener;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

/**
 * Example of how to use PermissionRequestEvent to handle permissions
 */
public class Permissions extends JavaPlugin {

	private PermissionsManager manager;

	@Override
	public void init() {
		manager = new PermissionsManager(this);
		/*
		 * Our new permission handler
		 */
		registerEvent(Event.Type.PERMISSION_REQUEST, new PermissionEventListener() {
			@Override
			public void onPermissionRequest(PermissionRequestEvent event) {
				event.setPermission(Permissions.this.hasPermission(event.commander,
						event.permission));
			}
		}, Event.Priority.REALTIME);

		Server.log.info("Permissions plugin loaded!");
	}

	/*
	 * Our permission checker
	 */
	public boolean hasPermission(final ServerHandler player,
			final String permission) {
		// The manager lets a null player or an admin through first; otherwise a corrupt or
		// unreadable perms file gives a null list and so a denial.
		return manager.hasPermissions(permission, player);
	}

	/**
	 * Finds the first matching permission in the player's list
	 */
	public String getFirstMatchingPermission(final ServerHandler player,
			final String permission) {
		return manager.getFirstMatchingPermission(permission, player);
	}

	@Override
	public void destroy() {

		Server.log.info("Permissions plugin destroyed!");
	}

}
