package com.vallabex.game.api.event;

/**
 * Something that happened in the server, handed by PluginManager.dispatchEvent to the listeners
 * registered for its type. A cancelled event makes dispatchEvent return false, and its caller
 * then leaves the action undone.
 */
public abstract class Event {

	public enum Type {
		BLOCK_CHANGE, PERMISSION_REQUEST, SERVER_COMMAND, SERVER_SAVE, SERVER_TICK, PLAYER_CONNECT,
		PLAYER_JOIN, PLAYER_DISCONNECT, PLAYER_CHAT, PLAYER_CHEAT, PLAYER_POSITION, PLAYER_SPAWN,
		PLAYER_TELEPORT
	}

	/**
	 * Listeners run in this order, lowest first.
	 */
	public enum Priority {
		LOWEST, NORMAL, HIGH, REALTIME
	}

	private final Type type;
	private boolean cancelled = false;

	protected Event(Type type) {
		this.type = type;
	}

	public final Type getType() {
		return type;
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	public final void cancel() {
		cancelled = true;
	}
}
