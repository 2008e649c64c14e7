/*
 * Tag whose value is a String, written with writeUTF and read with readUTF after the shared
 * header.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class StringTag extends Tag {
	
	public StringTag() { }
	public StringTag(String name) {
		super(name);
	}
	
	public final void write(DataOutputStream out) throws IOException {
		super.write(out);
		out.writeUTF((String) value);
	}
	public final Tag read(DataInputStream in) throws IOException {
		value = in.readUTF();
		return this;
	}

	/**
	 * The size is the UTF-8 byte count of the value, for example 3 for abc.
	 */
	public final int getSize() {
		try {
			return ((String) value).getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			return ((String) value).getBytes().length;
		}
	}

}
