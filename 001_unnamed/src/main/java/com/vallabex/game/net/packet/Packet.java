package com.vallabex.game.net.packet;

import com.vallabex.game.net.NetworkHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A class for sending data over the network. Each packet type is registered
 * under a one-byte ID.
 * 
 *
 */
public abstract class Packet {

	/**
	 * Both maps must change together, and registerPacket keeps them paired. Keys in opToPacket are
	 * boxed Byte values, so a lookup has to pass a Byte, not an int.
	 */
	public static Map packetToOp = new HashMap();
	public static Map opToPacket = new HashMap();

	static {
		// These numbers are the wire IDs, and each instance here is the prototype for its type.
		// Changing a number changes the protocol on both ends.
		registerPacket((byte) 0, new Packet0Identify());
		registerPacket((byte) 1, new Packet1Ping());
		registerPacket((byte) 2, new Packet2LevelInit());
		registerPacket((byte) 3, new Packet3LevelDataChunk());
		registerPacket((byte) 4, new Packet4LevelFlush());
		registerPacket((byte) 5, new Packet5PlayerSpawn());
		registerPacket((byte) 6, new Packet6EntityPosition());
		registerPacket((byte) 7, new Packet7EntityTeleport());
		registerPacket((byte) 8, new Packet8SetTile());
		registerPacket((byte) 9, new Packet9Chat());
		registerPacket((byte) 10, new Packet10Disconnect());
		registerPacket((byte) 11, new Packet11EntityReplication());
	}

	/**
	 * Creates a <code>Packet</code>.
	 */
	public Packet() {
	}

	/**
	 * If an id is registered twice, the new prototype replaces the old one in opToPacket, but the
	 * old class still maps to that id in packetToOp.
	 */
	public static void registerPacket(byte id, Packet packet) {
		opToPacket.put(id, packet);
		packetToOp.put(packet.getClass(), id);
	}

	public final byte getId() {
		// This works only for registered classes. For any other class the map returns null and
		// unboxing throws NullPointerException.
		return (Byte) packetToOp.get(getClass());
	}

	/**
	 * Called when the <code>Packet</code>'s ID has been read and its data
	 * fields are ready to be read.
	 * 
	 * @param dataInputStream
	 *            the {@link DataInputStream} to read the <code>Packet</code>'s
	 *            data fields from.
	 * @throws IOException
	 */
	public void onIncoming(DataInputStream dataInputStream, NetworkHandler nh)
			throws IOException {
		// The default suits packets with no fields: nothing is read before the handler gets this
		// instance.
		nh.handlePacket(this);
	}

	/**
	 * Called when the <code>Packet</code> is being sent. Writes the
	 * <code>Packet</code>'s ID; subclasses write their data fields after it.
	 * 
	 * @param dos
	 *            the {@link java.io.DataOutputStream} to write the
	 *            <code>Packet</code>'s data fields to.
	 * @throws IOException
	 */
	public void sendPacket(DataOutputStream dos) throws IOException {
		// The ID byte goes first so the receiver can choose the packet type before it reads any
		// fields.
		dos.writeByte(getId());
	}

	/**
	 * Creates a blank <code>Packet</code> of the same type as this.
	 * 
	 * @return a blank <code>Packet</code> of the same type as this.
	 */
	public abstract Packet cloneTypeOnly();

	/**
	 * Copies the string's bytes into a zero-padded array of the given length,
	 * truncating longer strings.
	 */
	public static byte[] toBytes(String str, int length) {
		byte[] ret = new byte[length];

		// Uses the platform default charset, and the length limit counts bytes, not characters.
		// For example, toBytes("abc", 5) gives a, b, c, 0, 0.
		byte[] bs = str.getBytes();

		System.arraycopy(bs, 0, ret, 0, Math.min(bs.length, length));
		
		return ret;
	}

}
