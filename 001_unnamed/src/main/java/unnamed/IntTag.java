/*
 * Holds one Integer as a four-byte tag payload after the base Tag output. The second constructor
 * hands an initial value to Tag.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * a tag which holds an Integer value
 * 
 *
 */

public class IntTag extends Tag {
	public IntTag() {
		super();
	}
	
	public IntTag(Integer v) {
		super(v);
	}
	
	@Override
	public final void write(DataOutputStream output) throws IOException {
		super.write(output);
		output.writeInt(((Integer) this.value).intValue());
	}
	
	@Override
	public final Tag read(DataInputStream input) throws IOException {
		this.value = Integer.valueOf(input.readInt());
		return this;
	}
	
	@Override
	public final int getSize() {
		// Matches the four bytes from writeInt.
		return 4;
	}
}
