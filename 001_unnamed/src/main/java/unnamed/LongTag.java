/*
 * Holds one Long as an eight-byte tag payload after the base Tag output. The second constructor
 * hands an initial value to Tag.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A tag which holds a long
 * value.
 * 
 *
 */

public class LongTag extends Tag {
	public LongTag() {
		super();
	}
	
	public LongTag(Long v) {
		super(v);
	}
	
	@Override
	public final void write(DataOutputStream output) throws IOException {
		super.write(output);
		output.writeLong(((Long) this.value).longValue());
	}
	
	@Override
	public final Tag read(DataInputStream input) throws IOException {
		this.value = Long.valueOf(input.readLong());
		return this;
	}
	
	@Override
	public final int getSize() {
		// Matches the eight bytes from writeLong.
		return 8;
	}
}
