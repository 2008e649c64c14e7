/*
 * Holds one Double as an eight-byte tag payload after the base Tag output. read autoboxes the
 * result of readDouble into the held value.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * a tag which holds a double
 * (decimal) number value
 * 
 *
 */

public class DoubleTag extends Tag {
	@Override
	public final void write(DataOutputStream output) throws IOException {
		super.write(output);
		output.writeDouble(((Double) this.value).doubleValue());
	}
	
	@Override
	public final Tag read(DataInputStream input) throws IOException {
		this.value = input.readDouble();
		return this;
	}
	
	@Override
	public final int getSize() {
		return 8;
	}
}
