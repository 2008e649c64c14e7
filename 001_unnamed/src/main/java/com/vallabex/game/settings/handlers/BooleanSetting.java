/*
 * Holds one boolean setting and reads or writes it under a property key. When the key is missing
 * on load, the current value is kept.
 */
package com.vallabex.game.settings.handlers;

import java.util.Properties;

public class BooleanSetting {
	String propertyName;
	boolean value;

	public BooleanSetting(String name, String property, boolean def) {
		propertyName = property;
		value = def;
	}

	public boolean getValue() {
		return value;
	}

	public void loadFromProperty(Properties props) {
		// Boolean.valueOf gives true only for "true" in any case, so any other stored text loads
		// as false.
		value = Boolean.valueOf(props.getProperty(propertyName, value+""));
	}

	public void storeToProperty(Properties props) {
		props.setProperty(propertyName, value+"");
	}

	public void setValue(boolean value) {
		this.value = value;
	}
}
