package com.vallabex.game.net.packet;

import com.vallabex.game.net.NetworkHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A <code>Packet</code> without any data fields.
 * 
 *
 */
public class Packet1Ping extends Packet {

	/**
	 * Creates a <code>Packet1Ping</code>.
	 */
	public Packet1Ping() {
	}

	/**
	 * No data to read so simply passes the packet to the handler.
	 * 
	 */
	@Override
	public void onIncoming(DataInputStream dataInputStream, NetworkHandler nh) {
		// Nothing is read, because the whole packet is the single ID byte.
		nh.handlePacket(this);
	}

	/**
	 * No data to send beyond the packet ID.
	 * 
	 * @param dataOutputStream
	 *            the stream the packet ID is written to.
	 * @throws IOException
	 */
	@Override
	public void sendPacket(DataOutputStream dataOutputStream)
			throws IOException {
		// Writes only the ID byte, so the packet is one byte long.
		super.sendPacket(dataOutputStream);
	}

	/**
	 * Creates a <code>Packet1Ping</code>.
	 * 
	 * @return a <code>Packet1Ping</code>.
	 */
	@Override
	public Packet cloneTypeOnly() {
		// The packet carries no state, so a fresh instance is a full copy.
		return new Packet1Ping();
	}

}
