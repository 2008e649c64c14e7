/*
 * Announces a player spawn: an int id, x, y and z floats, two rotation floats and a username in a
 * fixed 32-byte field, 56 bytes after the ID byte. It is built with the full constructor for
 * sending, or filled by onIncoming on receipt and then passed to the NetworkHandler.
 */
package com.vallabex.game.net.packet;

import com.vallabex.game.net.NetworkHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The spawn position, rotation and name of the player with the given id.
 * 
 *
 */
public class Packet5PlayerSpawn extends Packet {
	
	public int id;
	public float x, y, z;
	public float xrot, yrot;
	public String userName;
	
	/**
	 * Creates a new <code>Packet5PlayerSpawn</code>.
	 */
	public Packet5PlayerSpawn() {
	}
	
	public Packet5PlayerSpawn(int id, float x, float y, float z, float xrot, float yrot, String userName) {
		this.id = id;
		
		this.x = x;
		this.y = y;
		this.z = z;
		
		this.xrot = xrot;
		this.yrot = yrot;
		
		this.userName = userName;
	}
	
	@Override
	public void onIncoming(DataInputStream dataInputStream, NetworkHandler nh)
			throws IOException {
		id = dataInputStream.readInt();
		
		x = dataInputStream.readFloat();
		y = dataInputStream.readFloat();
		z = dataInputStream.readFloat();
		
		xrot = dataInputStream.readFloat();
		yrot = dataInputStream.readFloat();
		
		// The name takes exactly 32 bytes. toBytes in sendPacket cuts longer names to 32 bytes and
		// pads shorter ones with zeros, which are stripped here.
		byte[] bs = new byte[32];
		dataInputStream.readFully(bs);
		this.userName = new String(bs).replace("\0", "");
		
		nh.handlePacket(this);
	}
	
	@Override
	public void sendPacket(DataOutputStream dataOutputStream) throws IOException {
		super.sendPacket(dataOutputStream);
		dataOutputStream.writeInt(id);
		
		dataOutputStream.writeFloat(x);
		dataOutputStream.writeFloat(y);
		dataOutputStream.writeFloat(z);
		
		dataOutputStream.writeFloat(xrot);
		dataOutputStream.writeFloat(yrot);
		
		dataOutputStream.write(toBytes(userName, 32));
	}
	
	@Override
	public Packet cloneTypeOnly() {
		return new Packet5PlayerSpawn();
	}

}
