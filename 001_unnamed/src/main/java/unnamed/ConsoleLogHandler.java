package unnamed;

import java.awt.Toolkit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Log message handler.
 * Handles log messages by
 * passing them to the console
 * 
 *
 */

final class ConsoleLogHandler extends Handler {
	/**
	 * Console which displays the messages
	 */
	private ServerConsole console;
	
	/**
	 * Instantiate a new ConsoleLogHandler with the specified
	 * console which displays the messages.
	 */
	public ConsoleLogHandler(ServerConsole console) {
		this.console = console;
	}
	
	/**
	 * Publish the record to the console.
	 * a LogEvent is created for our console,
	 * and added to the event queue
	 * 
	 */
	@Override
	public final void publish(LogRecord record) {
		String s = this.getFormatter().format(record);
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new LogEvent(console.logSource, s));
	}
	
	/**
	 * Flushes the log.
	 * Does nothing
	 * 
	 */
	@Override
	public final void flush() {}
	
	/**
	 * Close the log
	 * Does nothing
	 */
	@Override
	public final void close() {}
}
