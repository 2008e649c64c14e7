/*
 * Wraps a socket in data streams and offers one handlePacket overload per packet type. Every typed
 * overload forwards to the generic Packet overload, which disconnects, so a subclass that
 * overrides an overload accepts that packet, and any packet left unoverridden ends the connection.
 * sendPacket serialises through the packet itself onto the shared output stream.
 */
package com.vallabex.game.net;

import com.vallabex.game.net.packet.Packet;
import com.vallabex.game.net.packet.Packet0Identify;
import com.vallabex.game.net.packet.Packet10Disconnect;
import com.vallabex.game.net.packet.Packet11EntityReplication;
import com.vallabex.game.net.packet.Packet1Ping;
import com.vallabex.game.net.packet.Packet2LevelInit;
import com.vallabex.game.net.packet.Packet3LevelDataChunk;
import com.vallabex.game.net.packet.Packet4LevelFlush;
import com.vallabex.game.net.packet.Packet5PlayerSpawn;
import com.vallabex.game.net.packet.Packet6EntityPosition;
import com.vallabex.game.net.packet.Packet7EntityTeleport;
import com.vallabex.game.net.packet.Packet8SetTile;
import com.vallabex.game.net.packet.Packet9Chat;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class NetworkHandler {
	
	DataOutputStream out;
	DataInputStream in;
	public Socket socket;
	/**
	 * Both streams are made once here and shared by sendPacket and disconnect; this throws if the
	 * socket cannot supply them.
	 */
	public NetworkHandler(Socket socket) throws IOException {
		this.socket = socket;
		in = new DataInputStream(socket.getInputStream());
		out = new DataOutputStream(socket.getOutputStream());
		
	}
	
	public void disconnect() {
		try
		{
			// Closing the output stream flushes it and closes the socket's stream; the input
			// stream is left to the socket close. Errors are printed, not rethrown, so callers
			// cannot tell whether closing failed.
			out.close();
			socket.close();
		} catch(IOException e) { e.printStackTrace(); }
	}
    /**
     * Every packet that reaches this overload ends the connection.
     */
    public void handlePacket(Packet packet) { disconnect(); }
    /**
     * The cast makes the compiler pick the generic overload; without it this method would call
     * itself forever.
     */
    public void handlePacket(Packet0Identify packet) { handlePacket((Packet)packet); }
    public void handlePacket(Packet1Ping packet) { handlePacket((Packet)packet); }
    public void handlePacket(Packet2LevelInit packet) { handlePacket((Packet)packet); }
    public void handlePacket(Packet3LevelDataChunk packet) { handlePacket((Packet)packet); }
    public void handlePacket(Packet4LevelFlush packet) { handlePacket((Packet)packet); }
    public void handlePacket(Packet5PlayerSpawn packet) { handlePacket((Packet)packet); }
    public void handlePacket(Packet6EntityPosition packet) { handlePacket((Packet)packet); }
    public void handlePacket(Packet7EntityTeleport packet) { handlePacket((Packet)packet); }
    public void handlePacket(Packet8SetTile packet) { handlePacket((Packet)packet); }
    public void handlePacket(Packet9Chat packet) { handlePacket((Packet)packet); }
    public void handlePacket(Packet10Disconnect packet) { handlePacket((Packet)packet); }
    public void handlePacket(Packet11EntityReplication packet) { handlePacket((Packet)packet); }
    
    public void sendPacket(Packet packet) throws IOException {
    	// Unlike disconnect, a write failure propagates to the caller.
    	packet.sendPacket(out);
    }
    
}
