package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * a compound (mixed tag) object.
 * a list of key-value pairs mapping names
 * (strings) to actual data objects.
 * 
 *
 */

public class CompoundTag extends Tag {
	
	/**
	 * Creates a new compound tag.
	 * the contents are empty by default
	 */
	public CompoundTag() {
		this.value = new TreeMap();
	}
	
	public final Boolean getBoolean(String name, Boolean defaultVal) {
		Tag t = (Tag) ((TreeMap) this.value).get(name);
		if (t == null || !(t instanceof BooleanTag)) { return defaultVal; }
		return (Boolean) t.value;
	}
	
	public final Integer getInt(String name, Integer defaultVal) {
		Tag t = (Tag) ((TreeMap) this.value).get(name);
		if (t == null || !(t instanceof IntTag)) { return defaultVal; }
		return (Integer) t.value;
	}
	
	public final Float getFloat(String name, Float defaultVal) {
		Tag t = (Tag) ((TreeMap) this.value).get(name);
		if (t == null || !(t instanceof FloatTag)) { return defaultVal; }
		return (Float) t.value;
	}
	
	/**
	 * Get the tag that is associated
	 * with the specified name.
	 * To just get the data that is
	 * stored, use the getBoolean, getFloat,
	 * or getInt method
	 */
	public final Tag get(String name) {
		return ((Tag) ((TreeMap) this.value).get(name));
	}
	
	@Override
	public final void write(DataOutputStream output) throws IOException {
		super.write(output);
		// entry count, then each name and tag
		int size = (int) ((TreeMap) this.value).size();
		output.writeInt(size);
		for (Iterator it = ((TreeMap) this.value).keySet().iterator(); it.hasNext();) {
			Object k = it.next();
			Tag t = (Tag) ((TreeMap) this.value).get((String) k);
			output.writeUTF((String) k);
			// write the tag itself -- including the type ID
			// byte, and all related data
			t.write(output);
		}
	}
	
	@Override
	public final Tag read(DataInputStream input) throws IOException {
		// entry count
		int size = input.readInt();
		// then we read that many objects
		for (int i = 0; i < size; i++) {
			// each element is a name followed by a tag
			String key = input.readUTF();
			try {
				// read object
				Tag object = readTag(input);
				((TreeMap) this.value).put(key, object);
			} catch (InvalidTagException e) {
				e.printStackTrace();
			}
		}
		return this;
	}
	
	/**
	 * Put a tag value which
	 * can be later retrieved using
	 * a generic indexed map
	 */
	public final void put(String key, Tag tag) {
		((TreeMap) this.value).put(key, tag);
	}
	
	@Override
	public final int getSize() {
		// calculate the size:
		int size = 4;
		for (Iterator it = ((TreeMap) this.value).keySet().iterator(); it.hasNext();) {
			Object k = it.next();
			try {
				// UTF-8 encoding is standard
				size += ((String) k).getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				// fall back
				size += ((String) k).getBytes().length;
			}
			Tag t = (Tag) ((TreeMap) this.value).get((String) k);
			size += 8 + t.getSize();
		}
		return size;
	}
	
	/**
	 * Adds a tag object
	 * with the specified name.
	 */
	public final void putBoolean(String name, boolean b) {
		put(name, new BooleanTag(Boolean.valueOf(b)));
	}
	
	/**
	 * Adds a tag object
	 * with the specified name.
	 */
	public final void putInt(String name, int b) {
		put(name, new IntTag(Integer.valueOf(b)));
	}
	
	/**
	 * Adds a tag object
	 * with the specified name.
	 */
	public final void putFloat(String name, float b) {
		put(name, new FloatTag(Float.valueOf(b)));
	}
	
	/**
	 * Returns true if the specified
	 * name is mapped to a Tag of the given type.
	 */
	public final boolean hasType(String name, Class type) {
		if (!((TreeMap) value).containsKey(name) || !type.isInstance(((TreeMap) this.value).get(name))) return false;
		return true;
	}
}
