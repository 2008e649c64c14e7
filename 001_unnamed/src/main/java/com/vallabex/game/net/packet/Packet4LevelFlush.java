/*
 * Carries a level's width, height and length as shorts, its seed as a long, its water level as an
 * int and a bounds flag. These take 2+2+2+8+4+1 = 19 bytes after the ID byte, and both directions
 * use the same order.
 */
package com.vallabex.game.net.packet;

import com.vallabex.game.net.NetworkHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Carries the level's dimensions, seed, water level and bounds flag.
 * 
 *
 */
public class Packet4LevelFlush extends Packet {
	
	public short width;
	public short length;
	public short height;
	
	public long seed;
	public int waterLevel;
	
	public boolean hasBounds;
	
	public Packet4LevelFlush() {
	}

	/**
	 * Arguments come in width, height, length order, which matches the wire order rather than the
	 * order the fields are declared in.
	 */
	public Packet4LevelFlush(short width, short height, short length, int waterLevel, long seed, boolean hasBounds) {
		this.width = width;
		this.height = height;
		this.length = length;
		
		this.seed = seed;
		this.waterLevel = waterLevel;
		
		this.hasBounds = hasBounds;
	}
	
	@Override
	public void onIncoming(DataInputStream dataInputStream, NetworkHandler nh)
			throws IOException {
		width = dataInputStream.readShort();
		// Height is read before length, as sendPacket writes it. If either side changed this
		// order, the two dimensions would swap.
		height = dataInputStream.readShort();
		length = dataInputStream.readShort();
		
		seed = dataInputStream.readLong();
		waterLevel = dataInputStream.readInt();
		
		hasBounds = dataInputStream.readBoolean();
		
		nh.handlePacket(this);
	}
	
	@Override
	public void sendPacket(DataOutputStream dataOutputStream) throws IOException {
		super.sendPacket(dataOutputStream);
		dataOutputStream.writeShort(width);
		dataOutputStream.writeShort(height);
		dataOutputStream.writeShort(length);
		
		// The seed takes 8 bytes and the water level 4, so the reader must use readLong then
		// readInt to stay aligned.
		dataOutputStream.writeLong(seed);
		dataOutputStream.writeInt(waterLevel);
		
		dataOutputStream.writeBoolean(hasBounds);
	}
	
	@Override
	public Packet cloneTypeOnly() {
		return new Packet4LevelFlush();
	}

}
