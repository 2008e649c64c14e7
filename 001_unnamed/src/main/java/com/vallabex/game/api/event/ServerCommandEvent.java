package com.vallabex.game.api.event;

import com.vallabex.game.net.ServerHandler;

/**
 * A command line without its slash, from a player or, with a null handler, the console.
 */
public class ServerCommandEvent extends Event {
	private final ServerHandler handler;
	private final String message;

	public ServerCommandEvent(ServerHandler handler, String message) {
		super(Type.SERVER_COMMAND);
		this.handler = handler;
		this.message = message;
	}

	public ServerHandler getHandler() {
		return handler;
	}

	public String getMessage() {
		return message;
	}
}
