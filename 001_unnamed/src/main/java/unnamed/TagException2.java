package unnamed;

/**
 * A checked exception for tag data that cannot be read, such as an unknown tag id.
 */
public final class TagException2 extends Exception {

	public TagException2(String message) {
		super(message);
	}

}
