/*
 * Unchecked wrapper for reflection failures while readTag instantiates a tag.
 */
package unnamed;

public final class TagException extends RuntimeException {
	
	public TagException(Exception e) {
		super(e);
	}

}
