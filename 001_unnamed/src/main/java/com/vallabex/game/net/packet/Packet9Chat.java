/*
 * Sends a chat message as a fixed 256-byte field after the ID byte, the same layout the disconnect
 * packet uses. toBytes cuts or zero-pads the text, and the receiver strips every zero byte.
 */
package com.vallabex.game.net.packet;

import com.vallabex.game.net.NetworkHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Packet9Chat extends Packet {

	public String message;

	public Packet9Chat() {
	}
	
	public Packet9Chat(String message) {
		this.message = message;
	}

	@Override
	public void onIncoming(DataInputStream dataInputStream, NetworkHandler nh)
			throws IOException {
		// Reads all 256 bytes, blocking until they have arrived.
		byte[] bs = new byte[256];
		dataInputStream.readFully(bs);
		this.message = new String(bs).replace("\0", "");
		
		nh.handlePacket(this);
	}

	@Override
	public void sendPacket(DataOutputStream dataOutputStream) throws IOException {
		super.sendPacket(dataOutputStream);
		dataOutputStream.write(toBytes(message, 256));
	}

	@Override
	public Packet cloneTypeOnly() {
		return new Packet9Chat();
	}

}
