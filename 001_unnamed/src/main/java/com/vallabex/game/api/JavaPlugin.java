/*
 * Base class that each plugin jar's main class extends: the plugin manager creates it, sets
 * pluginManager and then calls init, and the final helpers pass directory, command and event work
 * on to that manager.
 */
package com.vallabex.game.api;

import com.vallabex.game.Command;
import com.vallabex.game.api.abstraction.Server;
import com.vallabex.game.api.event.Event;
import com.vallabex.game.api.event.EventListener;

import java.io.File;

public abstract class JavaPlugin {

	/**
	 * Package-private so only the manager sets it; until it is set, every helper here fails with a
	 * null reference.
	 */
	PluginManager pluginManager;

	public abstract void init();

	public abstract void destroy();

	public final PluginManager getManager() {
		return pluginManager;
	}

    public final Server getServer() {
        return pluginManager.getServer();
    }

	public final File getPluginDirectory() {
		// Named after the plugin-name the manager recorded; mkdirs creates it on first use.
		final File dir = new File(pluginManager.getPluginDirectory(), pluginManager.getPluginName(this));
		dir.mkdirs();
		return dir;
	}

	public final Command registerCommand(String name, Command command, boolean overrideIfExists) {
		if (name == null || command == null)
			return null;

		return pluginManager.registerCommand(this, name, command, overrideIfExists);
	}

	public final RegisteredEvent registerEvent(Event.Type type, EventListener listener, Event.Priority priority) {
		if (type == null || listener == null || priority == null)
			return null;

		return pluginManager.registerEvent(type, listener, this, priority);
	}

	public final void unregisterEvent(RegisteredEvent registeredEvent) {
		pluginManager.unregisterEvent(registeredEvent);
	}
}
