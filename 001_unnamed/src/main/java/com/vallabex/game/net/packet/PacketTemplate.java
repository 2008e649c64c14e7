/*
 * Skeleton of a packet with no data fields. Like any subclass, it needs an ID from
 * Packet.registerPacket before sendPacket can write one, and Packet's static block does not
 * register it.
 */
package com.vallabex.game.net.packet;

import com.vallabex.game.net.NetworkHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PacketTemplate extends Packet {

	public PacketTemplate() {
	}

	@Override
	public void onIncoming(DataInputStream dataInputStream, NetworkHandler nh) {
		nh.handlePacket(this);
	}

	@Override
	public void sendPacket(DataOutputStream dataOutputStream)
			throws IOException {
		super.sendPacket(dataOutputStream);
	}

	@Override
	public Packet cloneTypeOnly() {
		return new PacketTemplate();
	}

}
