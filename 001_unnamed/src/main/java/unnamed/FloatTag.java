/*
 * Holds one Float as a four-byte tag payload after the base Tag output. The second constructor
 * passes an initial value to Tag.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A tag which holds a float
 * value.
 * 
 *
 */

public class FloatTag extends Tag {
	public FloatTag() {
		super();
	}
	
	public FloatTag(Float v) {
		super(v);
	}
	
	@Override
	public final void write(DataOutputStream output) throws IOException {
		super.write(output);
		output.writeFloat(((Float) this.value).floatValue());
	}
	
	@Override
	public final Tag read(DataInputStream input) throws IOException {
		this.value = Float.valueOf(input.readFloat());
		return this;
	}
	
	@Override
	public final int getSize() {
		// Matches the four bytes that writeFloat emits.
		return 4;
	}
}
