/*
 * Formats each log record as one line. The line is a bracketed level tag for SEVERE, WARNING or
 * INFO, then the message, then the platform line separator.
 */
package unnamed;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public final class LogFormatter extends Formatter {

	private String lineSeparator = System.getProperty("line.separator");

	public final String format(LogRecord record) {
        String message = "";
		// Other levels, such as FINE, get no prefix at all.
		if (record.getLevel() == Level.SEVERE) {
			message += "[SEVERE]";
		} else if (record.getLevel() == Level.WARNING) {
			message += "[WARNING]";
		} else if (record.getLevel() == Level.INFO) {
			message += "[INFO]";
		}
		message += record.getMessage() + lineSeparator;
		return message;
	}
	public final String getHead(Handler h) { return ""; }
	public final String getTail(Handler h) { return ""; }

}
