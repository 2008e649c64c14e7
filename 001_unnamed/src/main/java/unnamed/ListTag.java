package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A list of Tag objects.
 * 
 *
 */

public class ListTag extends Tag implements Iterable {
	
	/**
	 * Create a new List of Tag objects. It will be empty by default
	 */
	public ListTag() {
		value = new ArrayList();
	}
	
	@Override
	public final void write(DataOutputStream output) throws IOException {
		super.write(output);
		// element count, then each tag
		int size = (int) ((ArrayList) value).size();
		output.writeInt(size);
		for (Iterator it = ((ArrayList) value).iterator(); it.hasNext();) {
			Tag t = (Tag) it.next();
			t.write(output);
		}
	}
	
	@Override
	public final Tag read(DataInputStream input) throws IOException {
		
		// element count
		int size = input.readInt();
		// then we read that many objects
		for (int i = 0; i < size; i++) {
			try {
				Tag object = readTag(input);
				((ArrayList) value).add(object);
			} catch (InvalidTagException e) {
				e.printStackTrace();
			}
		}
		return this;
	}
	
	@Override
	public final int getSize() {
		int size = 4;
		for (Iterator it = ((ArrayList) value).iterator(); it.hasNext();) {
			Tag t = (Tag) it.next();
			size += 8 + t.getSize();
		}
		return size;
	}
	
	/**
	 * add an object to the list
	 * the same tag may be
	 * added to multiple lists.
	 */
	public final void add(Tag t) {
		((ArrayList) value).add(t);
	}
	
	public Iterator iterator() {
		return ((ArrayList) value).iterator();
	}
	
	/**
	 * Get the number of elements in the list
	 */
	public final int count() {
		return ((ArrayList) value).size();
	}
}
