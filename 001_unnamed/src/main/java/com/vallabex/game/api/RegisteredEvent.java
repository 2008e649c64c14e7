/*
 * Holds one listener binding, which only the plugin manager creates through the package-private
 * constructor; unload removes every binding whose getPlugin matches.
 */
package com.vallabex.game.api;

import com.vallabex.game.api.event.Event;
import com.vallabex.game.api.event.EventListener;

public class RegisteredEvent {

	private JavaPlugin plugin;
	private Event.Type type;
	/**
	 * Sets the listener's place in its type's ascending list; ties keep registration order.
	 */
	private Event.Priority priority;
	
	private EventListener listener;
	
	RegisteredEvent( Event.Type type, EventListener listener, JavaPlugin plugin, Event.Priority priority ) {
		this.type = type;
		this.listener = listener;
		this.plugin = plugin;
		this.priority = priority;
	}
	
	public Event.Priority getPriority() {
		return priority;
	}
	
	public Event.Type getType() {
		return type;
	}
	
	public JavaPlugin getPlugin() {
		return plugin;
	}
	
	public EventListener getListener() {
		return listener;
	}
}
