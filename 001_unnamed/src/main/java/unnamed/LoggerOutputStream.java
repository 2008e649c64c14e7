/*
 * Collects bytes written to it and logs each completed line at a fixed level, with CR and LF
 * characters removed.
 */
package unnamed;

import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class LoggerOutputStream extends OutputStream {
	
	private Logger logger;
	private Level level;
	
	private String buffer = "";
	
	public LoggerOutputStream(Logger logger, Level level) {
		this.logger = logger;
		this.level = level;
	}
	
	public final void write(int b) {
		buffer += (char) (byte) b;
		// A line ends at the first LF, and a CR just before it is dropped too.
		if (buffer.endsWith("\n") || buffer.endsWith("\r\n")) {
			buffer = buffer.replace("\r", "").replace("\n", "");
			flush();
		}
	}
	
	public final void flush() {
		logger.log(level, buffer);
		buffer = "";
	}

}
