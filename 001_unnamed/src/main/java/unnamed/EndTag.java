/*
 * A marker tag with no payload; writeLevel stores it for empty hotbar slots.
 */
package unnamed;

public class EndTag extends Tag {
	
	public final int getSize() {
		return 0;
	}
	
	public final boolean isEnd() {
		return true;
	}

}
