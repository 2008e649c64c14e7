/*
 * Base for API wrappers holding the game object that subclasses cast back.
 */
package com.vallabex.game.api.abstraction;

public abstract class Abstraction {
	public final Object baseClass;

	Abstraction(Object objRef) {
		baseClass = objRef;
	}
}
