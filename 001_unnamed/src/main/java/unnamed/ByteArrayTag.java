/*
 * Holds a byte array as a tag payload, prefixed by its length as a 4-byte int so that read knows
 * how many bytes to take back.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * a byte array tag
 * 
 *
 */

public class ByteArrayTag extends Tag {
	@Override
	public final void write(DataOutputStream output) throws IOException {
		super.write(output);
		output.writeInt(((byte[]) this.value).length);
		output.write((byte[]) this.value);
	}
	
	@Override
	public final Tag read(DataInputStream input) throws IOException {
		// A negative length read from the stream makes this allocation throw.
		byte[] data = new byte[input.readInt()];
		input.readFully(data);
		this.value = data;
		return this;
	}
	
	@Override
	public final int getSize() {
		// For example, a 10-byte array gives 4 + 10 = 14: the length prefix plus the data.
		return 4 + ((byte[]) this.value).length;
	}
}
