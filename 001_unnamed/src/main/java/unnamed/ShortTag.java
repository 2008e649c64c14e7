/*
 * Tag holding a Short: after the shared id and size header it writes two bytes, and read restores
 * them as the value.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ShortTag extends Tag {
	
	public final void write(DataOutputStream out) throws IOException {
		super.write(out);
		out.writeShort((Short) value);
	}
	public final Tag read(DataInputStream in) throws IOException {
		value = in.readShort();
		return this;
	}
	
	public final int getSize() {
		return 2;
	}

}
