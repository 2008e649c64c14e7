/*
 * Sets one tile: a byte id and x, y, z coordinates as shorts, 7 bytes after the ID byte, read in
 * the same order they are written.
 */
package com.vallabex.game.net.packet;

import com.vallabex.game.net.NetworkHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Packet8SetTile extends Packet {

	public byte id;
	
	public short x, y, z;

	public Packet8SetTile() {
	
	}
	
	/**
	 * Takes the tile id first and then the coordinates, the same order the fields go on the wire.
	 */
	public Packet8SetTile(byte id, short x, short y, short z) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	@Override
	public void onIncoming(DataInputStream dataInputStream, NetworkHandler nh)
			throws IOException {
		id = dataInputStream.readByte();
		
		// Each coordinate is a signed short, so it covers -32768 to 32767 on each axis.
		this.x = dataInputStream.readShort();
		this.y = dataInputStream.readShort();
		this.z = dataInputStream.readShort();
		
		nh.handlePacket(this);
	}

	@Override
	public void sendPacket(DataOutputStream dataOutputStream) throws IOException {
		super.sendPacket(dataOutputStream);
		dataOutputStream.writeByte(id);
		
		dataOutputStream.writeShort(x);
		dataOutputStream.writeShort(y);
		dataOutputStream.writeShort(z);
	}

	@Override
	public Packet cloneTypeOnly() {
		return new Packet8SetTile();
	}

}
