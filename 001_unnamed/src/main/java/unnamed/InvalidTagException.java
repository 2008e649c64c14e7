package unnamed;

/**
 * A checked exception for tag data that cannot be read, such as an unknown tag id.
 */
public final class InvalidTagException extends Exception {

	public InvalidTagException(String message) {
		super(message);
	}

}
