/*
 * Holds one Boolean as a tag payload of a single byte. write emits it after the base Tag output,
 * and read replaces the held value with the next byte from the stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A boolean tag
 * 
 *
 */

public class BooleanTag extends Tag {
	public BooleanTag() {
		super();
	}
	
	public BooleanTag(Boolean v) {
		super(v);
	}
	
	@Override
	public final void write(DataOutputStream output) throws IOException {
		super.write(output);
		output.writeBoolean(((Boolean) this.value).booleanValue());
	}
	
	@Override
	public final Tag read(DataInputStream input) throws IOException {
		this.value = Boolean.valueOf(input.readBoolean());
		return this;
	}
	
	@Override
	public final int getSize() {
		// Counts only the one byte from writeBoolean.
		return 1;
	}
}
