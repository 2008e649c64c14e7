/*
 * Carries one chunk of level data as a length-prefixed byte array followed by a percentage byte.
 * The length is read as an unsigned 16-bit value, so a received chunk holds 0 to 65535 bytes.
 */
package com.vallabex.game.net.packet;

import com.vallabex.game.net.NetworkHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A chunk of level data together with the transfer percentage.
 * 
 *
 */
public class Packet3LevelDataChunk extends Packet {
	
	public byte percentage;
	
	public byte[] data;
	
	public Packet3LevelDataChunk() {
	}
	
	public Packet3LevelDataChunk(byte[] data, byte percentage) {
		this.data = data;
		this.percentage = percentage;
	}
	
	@Override
	public void onIncoming(DataInputStream dataInputStream, NetworkHandler nh)
			throws IOException {
		// The array is sized from the length prefix. A prefix of 0 gives an empty array, and
		// readFully then reads nothing.
		data = new byte[dataInputStream.readUnsignedShort()];
		
		dataInputStream.readFully(data);

		percentage = (byte) dataInputStream.readByte();
		
		nh.handlePacket(this);
	}
	
	@Override
	public void sendPacket(DataOutputStream dataOutputStream) throws IOException {
		super.sendPacket(dataOutputStream);
		dataOutputStream.writeShort(data.length);
		dataOutputStream.write(data);
		dataOutputStream.writeByte(percentage);
	}
	
	@Override
	public Packet cloneTypeOnly() {
		return new Packet3LevelDataChunk();
	}

}
