/*
 * The single callback through which a registered listener receives events.
 */
package com.vallabex.game.api.event;

public interface EventListener {

	void handle(Event event);
}
