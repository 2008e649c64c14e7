package unnamed;

/**
 * An output target for plain lines, numbers and error messages.
 */
public abstract class LogSink {

	public abstract void printLine(String line);

	public abstract void printNumber(int number);

	public abstract void printError(String message);
}
