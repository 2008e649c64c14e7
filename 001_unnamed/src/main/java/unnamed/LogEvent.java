package unnamed;

import java.awt.AWTEvent;

/**
 * Log message object
 * this gets passed to the console
 * as a log message.
 * 
 *
 */

final class LogEvent extends AWTEvent {
	/**
	 * The message received from the log
	 */
	String message;
	
	/**
	 * Instantiate a new log message.
	 * the original Object source must also be provided
	 * in addition to the message
	 */
	LogEvent(Object source, String message) {
		// custom event id
		super(source, 2000);
		this.message = message;
	}
}
