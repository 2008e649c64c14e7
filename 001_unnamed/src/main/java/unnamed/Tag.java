/*
 * Base of a binary tag format in which each tag is a four-byte type id and a four-byte payload
 * size, followed by a payload that the subclass appends. A static registry of parallel lists pairs
 * each id with its tag class and value type. readTag uses this registry to turn an id read from
 * the stream into a fresh instance whose read fills in value.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;


public abstract class Tag {

	private static ArrayList ids = new ArrayList();
	private static ArrayList classes = new ArrayList();
	private static ArrayList valueTypes = new ArrayList();

	public Object value;

	public Tag () { }
	public Tag (Object value) {
		this.value = value;
	}

	public boolean isEnd() {
		return false;
	}

	public abstract int getSize();

	public String toString() {
		return value.toString();
	}

	public void write(DataOutputStream out) throws IOException {
		// The id is found through the position of this class in classes.
		out.writeInt((Integer) ids.get(classes.indexOf(getClass())));
		out.writeInt(getSize());
	}

	private static void register(int id, Class type, Class valueType) {
		ids.add(id);
		classes.add(type);
		valueTypes.add(valueType);
	}

	static {
		register(0, BooleanTag.class, Boolean.class);
		register(1, ByteTag.class, Byte.class);
		register(2, ShortTag.class, Short.class);
		register(3, IntTag.class, Integer.class);
		register(4, CharTag.class, Character.class);
		register(5, LongTag.class, Long.class);
		register(6, FloatTag.class, Float.class);
		register(7, DoubleTag.class, Double.class);
		register(8, StringTag.class, String.class);
		register(9, ListTag.class, ArrayList.class);
		register(10, CompoundTag.class, HashMap.class);
		register(11, ByteArrayTag.class, byte[].class);
		register(12, EndTag.class, null);
	}

	public Tag read(DataInputStream in) throws IOException {
		return this;
	}
	public static Tag readTag(DataInputStream in) throws IOException, InvalidTagException {
        Class type;
		int id = in.readInt();
		int size = in.readInt();
		if (!ids.contains(id)) {
			// skip the payload of the unknown tag before failing
			in.skipBytes(size);
			throw new InvalidTagException("Unknown identifier: " + id);
		}
        // ids.get(id) is used as the index into classes, which works because the ids are
        // registered as 0 to 12 in order; any new tag must keep that order.
        type = (Class) classes.get((Integer) ids.get(id));
		try {
			return ((Tag) type.newInstance()).read(in);
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new TagException(e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new TagException(e);
		}
	}
}
