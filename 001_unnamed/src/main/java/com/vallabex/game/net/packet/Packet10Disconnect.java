/*
 * Sends a disconnect message as a fixed 256-byte field after the ID byte. toBytes cuts longer
 * messages to 256 bytes and zero-pads shorter ones, and the receiver strips every zero byte.
 */
package com.vallabex.game.net.packet;

import com.vallabex.game.net.NetworkHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Packet10Disconnect extends Packet {

	public String message;

	public Packet10Disconnect() {
	}
	
	public Packet10Disconnect(String message) {
		this.message = message;
	}

	@Override
	public void onIncoming(DataInputStream dataInputStream, NetworkHandler nh)
			throws IOException {
		// Exactly 256 bytes are read, to match toBytes(message, 256) in sendPacket.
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
		return new Packet10Disconnect();
	}

}
