/*
 * Holds one Byte as a single-byte tag payload. write emits it after the base Tag output, and read
 * replaces the held value with the next stream byte.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A tag which contains a single byte value
 * 
 *
 */

public class ByteTag extends Tag {
	@Override
	public final void write(DataOutputStream output) throws IOException {
		super.write(output);
		output.writeByte((int) ((Byte) this.value).byteValue());
	}
	
	@Override
	public final Tag read(DataInputStream input) throws IOException {
		this.value = Byte.valueOf(input.readByte());
		return this;
	}
	
	@Override
	public final int getSize() {
		return 1;
	}
}
