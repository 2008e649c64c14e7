/*
 * Replicates one entity: its level id, a one-byte type id, position, rotation, velocity and ground
 * flag, followed by a serialized CompoundTag holding the state the entity saves. The Entity
 * constructor gathers these for sending. onIncoming fills the same fields in the same order, then
 * hands the packet to the NetworkHandler.
 */
package com.vallabex.game.net.packet;

import com.vallabex.game.net.NetworkHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.CompoundTag;
import unnamed.Tag;
import unnamed.InvalidTagException;
import unnamed.Entity;
import unnamed.EntityFactory;

public class Packet11EntityReplication extends Packet {
	
	public int entityLevelId;
	public byte entityClassId;
	public float x, y, z;
	public float rotx, roty;
	public float xd, yd, zd;
	
	public boolean onGround;
	
	/**
	 * Starts out empty, so a received packet whose trailing tag is not a compound still holds a
	 * non-null, empty tag.
	 */
	public CompoundTag xt = new CompoundTag();

	public Packet11EntityReplication() {
		
	}
	
	public Packet11EntityReplication(Entity ent) {
		this.entityLevelId = ent.entityId;
		// The type id from EntityFactory is narrowed to one byte for the wire.
		this.entityClassId = (byte)EntityFactory.getTypeId(ent);
		this.x = ent.x;
		this.y = ent.y;
		this.z = ent.z;
		// The entity's yaw is stored as rotx and its pitch as roty.
		this.rotx = ent.yaw;
		this.roty = ent.pitch;
		this.xd = ent.velX;
		this.yd = ent.velY;
		this.zd = ent.velZ;
		this.onGround = ent.onGround;
		// saveState writes the entity's own state into xt, and sendPacket appends xt after the
		// fixed fields.
		ent.saveState(xt);
	}

	@Override
	public void onIncoming(DataInputStream dataInputStream, NetworkHandler nh)
			throws IOException {
		// The fixed part is 38 bytes: a 4-byte id, a 1-byte type, eight 4-byte floats and a 1-byte
		// boolean, read in the order sendPacket writes them.
		this.entityLevelId = dataInputStream.readInt();
		this.entityClassId = dataInputStream.readByte();
		this.x = dataInputStream.readFloat();
		this.y = dataInputStream.readFloat();
		this.z = dataInputStream.readFloat();
		this.rotx = dataInputStream.readFloat();
		this.roty = dataInputStream.readFloat();
		this.xd = dataInputStream.readFloat();
		this.yd = dataInputStream.readFloat();
		this.zd = dataInputStream.readFloat();
		this.onGround = dataInputStream.readBoolean();

		Tag tag;
		try {
			// A tag that is not a compound leaves xt unchanged. After InvalidTagException the trace
			// is printed and the packet is still handled.
			if ((tag = Tag.readTag(dataInputStream)) instanceof CompoundTag) {
				this.xt = (CompoundTag) tag;
			}
		} catch (InvalidTagException e) {
			e.printStackTrace();
		}
		
		nh.handlePacket(this);
	}

	@Override
	public void sendPacket(DataOutputStream dataOutputStream) throws IOException {
		super.sendPacket(dataOutputStream);
		dataOutputStream.writeInt(entityLevelId);
		dataOutputStream.writeByte(entityClassId);
		dataOutputStream.writeFloat(x);
		dataOutputStream.writeFloat(y);
		dataOutputStream.writeFloat(z);
		dataOutputStream.writeFloat(rotx);
		dataOutputStream.writeFloat(roty);
		dataOutputStream.writeFloat(xd);
		dataOutputStream.writeFloat(yd);
		dataOutputStream.writeFloat(zd);
		dataOutputStream.writeBoolean(onGround);
		xt.write(dataOutputStream);
	}

	@Override
	public Packet cloneTypeOnly() {
		return new Packet11EntityReplication();
	}

}
