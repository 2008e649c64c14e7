/*
 * Has no data fields: sendPacket writes only the ID byte, and onIncoming hands the packet to the
 * NetworkHandler.
 */
package com.vallabex.game.net.packet;

import com.vallabex.game.net.NetworkHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A level init <code>Packet</code> without any data fields.
 * 
 *
 */
public class Packet2LevelInit extends Packet {
	/**
	 * Creates a new <code>Packet2LevelInit</code>.
	 */
	public Packet2LevelInit() {
	}

	@Override
	public void onIncoming(DataInputStream dataInputStream, NetworkHandler nh) {
		// Reads nothing, so the next byte on the stream already belongs to the following packet.
		nh.handlePacket(this);
	}

	@Override
	public void sendPacket(DataOutputStream dataOutputStream)
			throws IOException {
		super.sendPacket(dataOutputStream);
	}

	@Override
	public Packet cloneTypeOnly() {
		return new Packet2LevelInit();
	}

}
