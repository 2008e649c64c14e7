/*
 * Holds one Character as a two-byte tag payload. DataOutputStream writes it after the base Tag
 * output, and readChar reads it back.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * a character (char-type) tag
 * 
 *
 */

public class CharTag extends Tag {
	@Override
	public final void write(DataOutputStream output) throws IOException {
		super.write(output);
		output.writeChar((int) ((Character) this.value).charValue());
	}
	
	@Override
	public final Tag read(DataInputStream input) throws IOException {
		this.value = Character.valueOf(input.readChar());
		return this;
	}
	
	@Override
	public final int getSize() {
		return 2;
	}
}
