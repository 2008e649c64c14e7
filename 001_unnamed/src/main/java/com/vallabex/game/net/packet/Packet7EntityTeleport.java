/*
 * Carries an entity teleport as an id, x, y and z coordinates and two rotations, the same layout
 * as the position packet. onIncoming reads these six values and hands the packet to the network
 * handler. sendPacket writes the superclass part first, then the body in the same order.
 * cloneTypeOnly returns a fresh, empty instance.
 */
package com.vallabex.game.net.packet;

import com.vallabex.game.net.NetworkHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Packet7EntityTeleport extends Packet {

	public int id;
	public float x, y, z;
	public float xrot, yrot;

	public Packet7EntityTeleport() {
	}

	public Packet7EntityTeleport(int id, float x, float y, float z, float xrot, float yrot) {
		this.id = id;

		this.x = x;
		this.y = y;
		this.z = z;

		this.xrot = xrot;
		this.yrot = yrot;
	}

	@Override
	public void onIncoming(DataInputStream dataInputStream, NetworkHandler nh)
			throws IOException {
		// The body is an int and five floats, 24 bytes, in the same order as sendPacket.
		id = dataInputStream.readInt();

		x = dataInputStream.readFloat();
		y = dataInputStream.readFloat();
		z = dataInputStream.readFloat();

		xrot = dataInputStream.readFloat();
		yrot = dataInputStream.readFloat();

		// Every field is read before handlePacket sees the packet.
		nh.handlePacket(this);
	}

	@Override
	public void sendPacket(DataOutputStream dataOutputStream) throws IOException {
		// The superclass part goes out before the body, so the reader meets it first.
		super.sendPacket(dataOutputStream);
		dataOutputStream.writeInt(id);

		dataOutputStream.writeFloat(x);
		dataOutputStream.writeFloat(y);
		dataOutputStream.writeFloat(z);

		dataOutputStream.writeFloat(xrot);
		dataOutputStream.writeFloat(yrot);
	}

	@Override
	public Packet cloneTypeOnly() {
		// Returns a packet with default fields; only its type matters.
		return new Packet7EntityTeleport();
	}

}
