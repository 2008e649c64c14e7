package unnamed;

/**
 * An output target for plain lines, progress percentages and the name of the current stage.
 */
public abstract class LogSink {

	public abstract void printLine(String line);

	public abstract void printProgress(int percent);

	public abstract void setStage(String stage);
}
