/*
 * Plays the client side of the game protocol in a test. The constructor opens a socket and starts
 * a daemon reader thread. That thread reads each op byte, looks up the prototype packet for it,
 * and lets a fresh copy read itself from the stream. handlePacket, the NetworkHandler callback,
 * keeps every packet and rebuilds the level. A level-init packet empties the chunk buffer, data
 * chunks are appended to it, and the flush packet gunzips the buffer into tiles and stores the
 * level size. Later set-tile packets update tiles in place. The packet list and level are guarded
 * by this object's monitor, and await polls them under wait(100), woken by notifyAll, for up to 20
 * s.
 */
package com.vallabex.game.net;

import com.vallabex.game.net.packet.Packet;
import com.vallabex.game.net.packet.Packet0Identify;
import com.vallabex.game.net.packet.Packet10Disconnect;
import com.vallabex.game.net.packet.Packet2LevelInit;
import com.vallabex.game.net.packet.Packet3LevelDataChunk;
import com.vallabex.game.net.packet.Packet4LevelFlush;
import com.vallabex.game.net.packet.Packet5PlayerSpawn;
import com.vallabex.game.net.packet.Packet6EntityPosition;
import com.vallabex.game.net.packet.Packet8SetTile;
import com.vallabex.game.net.packet.Packet9Chat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.zip.GZIPInputStream;

/**
 * A player: a connection that speaks the game protocol through the project's packet classes. It
 * keeps every packet it receives and the level it was last sent, with the tile changes since.
 */
public class TestClient extends NetworkHandler implements AutoCloseable {
	public final List<Packet> packets = new ArrayList<Packet>();
	public Packet4LevelFlush size;
	public byte[] tiles;
	private ByteArrayOutputStream chunks = new ByteArrayOutputStream();

	public TestClient(int port, String name) throws IOException {
		this(port, name, "");
	}

	public TestClient(int port, String name, String mppass) throws IOException {
		this(port, new Packet0Identify(name, mppass));
	}

	public TestClient(int port, Packet0Identify identify) throws IOException {
		super(new Socket("127.0.0.1", port));
		Thread reader = new Thread(() -> {
			try {
				while (true) {
					// The prototype in opToPacket is shared, so cloneTypeOnly makes a new instance
					// for each packet. An IOException, including end of stream when the socket
					// closes, ends the thread quietly, and as a daemon it does not keep the JVM
					// running.
					Packet p = (Packet) Packet.opToPacket.get(in.readByte());
					p.cloneTypeOnly().onIncoming(in, this);
				}
			} catch (IOException closed) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		// The identify packet goes out only once the reader is running, so no reply from the
		// server can be missed.
		send(identify);
	}

	@Override
	public synchronized void handlePacket(Packet packet) {
		if (packet instanceof Packet2LevelInit) {
			chunks.reset();
		} else if (packet instanceof Packet3LevelDataChunk) {
			chunks.write(((Packet3LevelDataChunk) packet).data, 0, ((Packet3LevelDataChunk) packet).data.length);
		} else if (packet instanceof Packet4LevelFlush) {
			size = (Packet4LevelFlush) packet;
			try {
				tiles = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(chunks.toByteArray()))).readAllBytes();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		} else if (packet instanceof Packet8SetTile && tiles != null) {
			Packet8SetTile t = (Packet8SetTile) packet;
			// Tiles are laid out with y outermost, then z, then x; on a 64 by 64 level, tile (3,
			// 32, 3) is at 3 + 64 * (3 + 64 * 32) = 131267. A set-tile packet that comes before
			// any level is kept but not applied.
			tiles[t.x + size.width * (t.z + size.length * t.y)] = t.id;
		}
		// Every packet stays in the list, level packets included, until clear() is called.
		packets.add(packet);
		notifyAll();
	}

	public synchronized void send(Packet packet) throws IOException {
		sendPacket(packet);
	}

	public int tile(int x, int y, int z) {
		// This read is not synchronized, and before the first level arrives tiles is null.
		return tiles[x + size.width * (z + size.length * y)];
	}

	/**
	 * @return the first packet received of the type that matches, waiting up to 20 s for it
	 */
	public synchronized <T extends Packet> T await(Class<T> type, Predicate<T> matches) throws InterruptedException {
		// wait(100) releases the monitor so the reader thread can add packets, and its timeout
		// re-checks even without a notify. find returns the earliest match, so a packet from
		// before the action under test can satisfy it; clear() avoids that.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; wait(100)) {
			T p = find(type, matches);
			if (p != null) {
				return p;
			}
		}
		// The failure message lists the last 40 packets received, with the text of chat and
		// disconnect packets.
		throw new AssertionError("no matching " + type.getSimpleName() + " among " + describe());
	}

	public synchronized <T extends Packet> T find(Class<T> type, Predicate<T> matches) {
		for (Packet p : packets) {
			if (type.isInstance(p) && matches.test(type.cast(p))) {
				return type.cast(p);
			}
		}
		return null;
	}

	/**
	 * Waits for the spawn packet that ends the level transfer.
	 */
	public TestClient joined() throws InterruptedException {
		// The server spawns the connecting player under id 0, and this comes after the level
		// transfer.
		await(Packet5PlayerSpawn.class, p -> p.id == 0);
		return this;
	}

	public String awaitChat(String regex) throws InterruptedException {
		// String.matches needs the whole message to match, so the pattern is wrapped in ".*" to
		// find it anywhere in the line.
		return await(Packet9Chat.class, p -> p.message.matches(".*" + regex + ".*")).message;
	}

	public boolean hasChat(String regex) {
		return find(Packet9Chat.class, p -> p.message.matches(".*" + regex + ".*")) != null;
	}

	public String awaitDisconnect() throws InterruptedException {
		return await(Packet10Disconnect.class, p -> true).message;
	}

	public void chat(String message) throws IOException {
		send(new Packet9Chat(message));
	}

	public void moveTo(float x, float y, float z) throws IOException {
		// Id 0 is the player's own entity; the two trailing zeros fill the last two constructor
		// arguments.
		send(new Packet6EntityPosition(0, x, y, z, 0, 0));
	}

	public void setTile(int x, int y, int z, int id) throws IOException {
		// The id is cast to a byte and the coordinates to shorts, so values outside those ranges
		// wrap.
		send(new Packet8SetTile((byte) id, (short) x, (short) y, (short) z));
	}

	public synchronized void clear() {
		packets.clear();
	}

	private String describe() {
		StringBuilder sb = new StringBuilder();
		for (Packet p : packets.subList(Math.max(0, packets.size() - 40), packets.size())) {
			sb.append(p.getClass().getSimpleName());
			if (p instanceof Packet9Chat) {
				sb.append("(").append(((Packet9Chat) p).message).append(")");
			} else if (p instanceof Packet10Disconnect) {
				sb.append("(").append(((Packet10Disconnect) p).message).append(")");
			}
			sb.append(' ');
		}
		return sb.toString();
	}

	public void close() {
		disconnect();
	}
}
