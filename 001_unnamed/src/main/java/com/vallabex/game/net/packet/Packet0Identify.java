/*
 * Carries the client's credentials after the ID byte: a protocol version int, a username in a
 * fixed 64-byte field, an mppass in a fixed 128-byte field and one extra byte, 197 bytes in all.
 * sendPacket writes these in that order and onIncoming reads them back in the same order.
 */
package com.vallabex.game.net.packet;

import com.vallabex.game.net.NetworkHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Used by the client to send its credentials to the server.
 *
 */
public class Packet0Identify extends Packet {
		
	public String username, mppass;

	public int protocolVersion;
	
	byte extra;

	/**
	 * Creates a new <code>Packet0Identify</code>.
	 */
	public Packet0Identify() {
	}
	
	public Packet0Identify(String name, String mppass) {
		this.username = name;
		this.mppass = mppass;
		// Packets built here to be sent always carry protocol version 4 and an extra byte of 0.
		protocolVersion = 4;
		extra = (byte)0;
	}
	
	@Override
	public void onIncoming(DataInputStream dataInputStream, NetworkHandler nh)
			throws IOException {
		protocolVersion = dataInputStream.readInt();
		byte[] bs = new byte[64];
		dataInputStream.readFully(bs);
		// Strips the zero padding that toBytes added, so "bob" sent in 64 bytes arrives as "bob".
		this.username = new String(bs).replace("\0", "");

		bs = new byte[128];
		dataInputStream.readFully(bs);
		this.mppass = new String(bs).replace("\0", "");

		extra = dataInputStream.readByte();

		nh.handlePacket(this);
	}
	
	@Override
	public void sendPacket(DataOutputStream dataOutputStream) throws IOException {
		super.sendPacket(dataOutputStream);
		dataOutputStream.writeInt(protocolVersion);

		dataOutputStream.write(toBytes(username, 64));
		dataOutputStream.write(toBytes(mppass, 128));
		dataOutputStream.writeByte(extra);
	}
	
	@Override
	public Packet cloneTypeOnly() {
		return new Packet0Identify();
	}

}
