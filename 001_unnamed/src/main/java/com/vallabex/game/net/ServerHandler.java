/*
 * Serves one connected client of a block-building game server. The reader loop in run takes an
 * opcode byte, looks up a matching packet template, and hands the stream and this handler to a
 * fresh copy of it. The Identify handshake checks protocol version, verification hash, bans and
 * duplicate names, then registers the player and streams the level. Packets sent through
 * sendPacket wait in packetQueue, which emptyQueue drains on a separate send thread; while level
 * data is written straight to the socket, that thread is stopped so queued packets cannot
 * interleave with it. Plugin events can veto connects, joins, block edits, moves, teleports and
 * chat.
 */
package com.vallabex.game.net;

import com.vallabex.game.ChatColor;
import com.vallabex.game.VallaBexServer;
import com.vallabex.game.api.abstraction.Level;
import com.vallabex.game.api.event.BlockChangeEvent;
import com.vallabex.game.api.event.PlayerChatEvent;
import com.vallabex.game.api.event.PlayerCheatEvent;
import com.vallabex.game.api.event.PlayerConnectEvent;
import com.vallabex.game.api.event.PlayerDisconnectEvent;
import com.vallabex.game.api.event.PlayerJoinEvent;
import com.vallabex.game.api.event.PlayerPositionEvent;
import com.vallabex.game.api.event.PlayerSpawnEvent;
import com.vallabex.game.api.event.PlayerTeleportEvent;
import com.vallabex.game.net.packet.Packet;
import com.vallabex.game.net.packet.Packet0Identify;
import com.vallabex.game.net.packet.Packet10Disconnect;
import com.vallabex.game.net.packet.Packet11EntityReplication;
import com.vallabex.game.net.packet.Packet2LevelInit;
import com.vallabex.game.net.packet.Packet3LevelDataChunk;
import com.vallabex.game.net.packet.Packet4LevelFlush;
import com.vallabex.game.net.packet.Packet5PlayerSpawn;
import com.vallabex.game.net.packet.Packet6EntityPosition;
import com.vallabex.game.net.packet.Packet7EntityTeleport;
import com.vallabex.game.net.packet.Packet8SetTile;
import com.vallabex.game.net.packet.Packet9Chat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPOutputStream;

import unnamed.Block;
import unnamed.BlockRegistry;
import unnamed.Entity;
import unnamed.EntityFactory;
import unnamed.LevelFile;
import unnamed.ServerHandlerThread;
import unnamed.ServerWorld;
import unnamed.SignEntity;

public class ServerHandler extends NetworkHandler implements Runnable {
	/**
	 * Number of block edits, each arriving within 50 ms of the previous accepted one, that are
	 * tolerated before the click-speed check fires.
	 */
	private static int LAG_COMPENSATION = 3;

	private VallaBexServer server;

	/**
	 * Cleared by the first disconnect() call, so the teardown runs only once.
	 */
	boolean connected = true;
	/**
	 * Set once the handshake passes; gates chat and the "left the game" broadcast.
	 */
	boolean isVerified = false;
	/**
	 * Tells emptyQueue whether to keep sending, and whether an interrupt was expected (false) or
	 * is an error (true).
	 */
	boolean candequeue = false;
	/**
	 * Set after the first byte arrives; before that, read errors close the socket quietly.
	 */
	boolean isvalid = false;

	private Thread sendThread;

	private ServerWorld level;

	// Position
	public float x;
	public float y;
	public float z;
	public float xrot;
	public float yrot;

	private int id;
	private String userName;

	private Random random = new Random();

	/**
	 * Time in ms of the last accepted edit, or a time pushed back after a rejected one.
	 */
	private long lastChange = 0;
	/**
	 * Consecutive too-fast rejections; only the first in a run is logged.
	 */
	private int lastChangeCount = 0;
	/**
	 * Count of consecutive edits within the 50 ms window.
	 */
	private int lagCompensation = 0;

	char playerColor = 'f';

	/**
	 * Unbounded queue of outgoing packets, filled by sendPacket and emptied by emptyQueue.
	 */
	BlockingQueue packetQueue = new LinkedBlockingQueue();

	public boolean isAdmin = false;

	/**
	 * Fourteen chat colour codes, indexed by computePlayerColor.
	 */
	static char[] PLAYER_COLORS = new char[] {
		'1',
		'2',
		'3',
		'4',
		'5',
		'6',
		'7',
		'9',
		'a',
		'b',
		'c',
		'd',
		'e',
		'f',
	};

	public ServerHandler(Socket s, VallaBexServer server) throws IOException {
		super(s);
		this.server = server;

		// A plugin can refuse the connection before any packet is read.
		if (!this.server.pluginManager.dispatchEvent(new PlayerConnectEvent(this))) {
			disconnect();
		}
	}

	public int getID() {
		return id;
	}

	/**
	 * Sums the name's ASCII bytes with signs alternating in pairs counted from the end, then maps
	 * the sum onto PLAYER_COLORS. For example, "ab" has even length, so phase is 1: 'a' (97) is
	 * subtracted and 'b' (98) added, total 1, index 1, giving '2'. A negative remainder is
	 * wrapped: -3 becomes 11, giving 'd'.
	 */
	public static char computePlayerColor(String name) {
		byte[] data;
		try {
			data = name.getBytes("US-ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return 'f';
		}

		int total = 0;
		int len = data.length;
		int phase = (1 - (len % 2));

		for (int i = 0; i < len; i++) {
			int b = data[i];

			if (((len - (i + 1)) + phase) % 4 >= 2) {
				total -= b;
			} else {
				total += b;
			}
		}

		int index = total % PLAYER_COLORS.length;
		if (index < 0) {
			index = PLAYER_COLORS.length + index;
		}

		return PLAYER_COLORS[index];
	}

	/**
	 * Does nothing if a thread already exists. candequeue is set before start so the drain loop
	 * does not return at once.
	 */
	private void createSendThread() {
		if (sendThread == null) {
			candequeue = true;

			sendThread = new ServerHandlerThread(this);
			sendThread.start();
		}
	}

	/**
	 * candequeue is cleared before the interrupt so emptyQueue treats it as expected, and join
	 * waits until no queued packet can still go out.
	 */
	private void destroySendThread() {
		if (sendThread != null) {
			candequeue = false;
			
			try {
				sendThread.interrupt();
				sendThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			sendThread = null;
		}
	}

	/**
	 * Announces the player's despawn to the current level, switches level, and sends LevelInit,
	 * the gzipped tiles in chunks, then LevelFlush, all directly on the socket. Only after the
	 * spawn packets and entity list are queued is the send thread restarted, so all queued packets
	 * follow the level data. For 10000 compressed bytes, chunks are 4096, 4096 and 1808, with
	 * progress 41, 82 and 100.
	 */
	private void sendLevelData(ServerWorld level) throws IOException {
		// Make sure we aren't sending to a queue until we're done with
		// level init
		destroySendThread();

		// Negated id and NaN position, the same packet disconnect broadcasts when the player
		// leaves.
		Packet5PlayerSpawn packet = new Packet5PlayerSpawn(-this.id, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN, userName);
		server.pluginManager.dispatchEvent(new PlayerSpawnEvent(this, packet));
		VallaBexServer.broadcastToLevel(packet, this, this.level);

		this.level = level;
		// super.sendPacket writes immediately; the overridden sendPacket would only queue.
		super.sendPacket(new Packet2LevelInit());

		// A copy: the level goes on ticking while it is compressed, which would break the gzip CRC.
		byte[] tiles = this.level.tiles.clone();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(new GZIPOutputStream(baos));
		
		dos.write(tiles);
		dos.close();
		baos.close();

		byte[] buffer = baos.toByteArray();
		int len = buffer.length;

		ByteArrayInputStream bais = new ByteArrayInputStream(buffer);

		while (len > 0) {
			int arrayLen = Math.min(4096, bais.available());
			byte[] arrayChunk = new byte[arrayLen];

			bais.read(arrayChunk);

			len -= arrayChunk.length;
			// Percent sent so far: len is what remains, so the last chunk always reports 100.
			byte completed = (byte) (100 - (len * 100) / buffer.length);
			super.sendPacket(new Packet3LevelDataChunk(arrayChunk, completed));
		}

		super.sendPacket(new Packet4LevelFlush(this.level.width, this.level.height, this.level.length, 32, this.level.seed, this.level.hasBounds));

		try {
			// Wait a second before continuing
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Stay NaN when the level has no spawn set.
		float spawnPosX = Float.NaN;
		float spawnPosY = Float.NaN;
		float spawnPosZ = Float.NaN;
		float spawnRotX = Float.NaN;
		float spawnRotY = Float.NaN;

		if (this.level.spawnSet) {
			spawnPosX = this.level.spawnX;
			spawnPosY = this.level.spawnY;
			spawnPosZ = this.level.spawnZ;
			spawnRotX = this.level.spawnYaw;
			spawnRotY = this.level.spawnPitch;
		}

		// The player sees itself as id 0, while others get its real id. These packets are queued
		// and go out only once createSendThread runs.
		sendPacket(new Packet5PlayerSpawn(0, spawnPosX, spawnPosY, spawnPosZ, spawnRotX, spawnRotY, userName));
		Packet5PlayerSpawn spawnPacket = new Packet5PlayerSpawn(this.id, spawnPosX, spawnPosY, spawnPosZ, spawnRotX, spawnRotY, userName);
		VallaBexServer.broadcastToLevel(spawnPacket, this, this.level);
		server.pluginManager.dispatchEvent(new PlayerSpawnEvent(this, spawnPacket));

		// Tells the new arrival about every other player in the same level, at their last known
		// positions.
		for (ServerHandler handler : (List<ServerHandler>) VallaBexServer.getPlayers()) {
			if (handler.level != this.level || handler == this) {
				continue;
			}

			sendPacket(new Packet5PlayerSpawn(handler.id, handler.x, handler.y, handler.z, handler.xrot, handler.yrot, handler.userName));
		}

		for (Entity entity : (ArrayList<Entity>) this.level.entities) {
			sendPacket(new Packet11EntityReplication(entity));
		}

		// Now we start processing the outgoing queue
		createSendThread();
	}

	/**
	 * Sends the reason directly and pauses 500 ms so it can reach the client; any failure is
	 * ignored because the socket may already be broken.
	 */
	public void disconnect(String reason) {
		VallaBexServer.logger.info("Client disconnected: " + reason);

		try {
			super.sendPacket(new Packet10Disconnect(reason));
			Thread.sleep(500);
		} catch (Exception e) {
		}

		disconnect();
	}

	@Override
	public void disconnect() {
		if (connected) {
			connected = false;

			// The event's result is ignored; a disconnect cannot be vetoed.
			server.pluginManager.dispatchEvent(new PlayerDisconnectEvent(this));

			VallaBexServer.removePlayer(this);

			// Frees the send thread from its wait on the queue, so it ends.
			if (sendThread != null) {
				candequeue = false;
				sendThread.interrupt();
			}

			super.disconnect();

			VallaBexServer.broadcastToLevel(new Packet5PlayerSpawn(-this.id, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN, userName), this, level);
			VallaBexServer.logger.info(userName + " has disconnected.");
			if (isVerified) {
				VallaBexServer.broadcast(new Packet9Chat("&e" + userName + " has left the game."), null);
			}
		}
	}

	/**
	 * Blocks on take until a packet arrives and writes it directly. Stops when the handler
	 * disconnects, the server stops or candequeue is cleared; a write failure disconnects the
	 * player.
	 */
	public void emptyQueue() {
		try {
			while (connected && server.running) {
				// Stop once the send thread is being torn down
				if (!candequeue) {
					return;
				}
				
				Packet packet = (Packet) packetQueue.take();
				super.sendPacket(packet);
			}
		} catch (IOException e) {
			e.printStackTrace();
			disconnect("Packet send error");
		} catch (InterruptedException e) {
			// destroySendThread (while a level is sent) and disconnect interrupt the wait; only
			// another interrupt is an error.
			if (candequeue) {
				e.printStackTrace();
				disconnect("Interrupted during read");
			}
		}
	}

	/**
	 * The server's Identify goes out first, so even a rejected client receives it. userName is
	 * stored before the checks so disconnect can log it. Only protocol version 4 is accepted.
	 */
	@Override
	public void handlePacket(Packet0Identify packet) {
		try {
			super.sendPacket(new Packet0Identify(VallaBexServer.serverName, VallaBexServer.serverDesc));
			userName = packet.username;

			// Counts only players already registered by addPlayer, not pending handshakes.
			if (VallaBexServer.getPlayers().size() >= VallaBexServer.maxPlayers) {
				disconnect("Server full!");
				return;
			}

			if (packet.protocolVersion > 4) {
				disconnect("Your client is too new!");
				return;
			}

			if (packet.protocolVersion < 4) {
				disconnect("Your client is too old!");
				return;
			}

			if (!verify(packet)) {
				disconnect("Unable to verify user");
				return;
			}
			
			if (server.bans.contains(userName.toLowerCase())) {
				disconnect("You have been banned!");
				return;
			}

			// The existing session with the same name, compared case-insensitively, is kicked and
			// the newcomer continues.
			for (ServerHandler handler : (List<ServerHandler>) VallaBexServer.getPlayers()) {
				if (handler.getPlayerName().equalsIgnoreCase(userName)) {
					handler.disconnect("Another player joined with your name!");
					break;
				}
			}

			playerColor = computePlayerColor(userName);
			isVerified = true;
			level = server.level;
			// A read blocked longer than 20 s throws a timeout IOException, which ends run through
			// disconnect.
			socket.setSoTimeout(20000);
			id = level.nextId();
			// Registered before the join event, so a veto's disconnect() removes it again.
			VallaBexServer.addPlayer(this);
			VallaBexServer.broadcast(new Packet9Chat("&e" + userName + " has joined the game."), null);
			VallaBexServer.logger.info(userName + " verified, joining");

			if (!server.pluginManager.dispatchEvent(new PlayerJoinEvent(this))) {
				disconnect();
				return;
			}

			isAdmin = server.ops.contains(userName.toLowerCase());
			sendLevelData(this.level);
			server.heartbeatThread.interrupt();
		} catch (IOException e) {
			disconnect("Error during handshake");
			e.printStackTrace();
		}
	}

	private boolean isLocal() {
		if (socket.getInetAddress().isLoopbackAddress() || socket.getInetAddress().isSiteLocalAddress()) {
			return true;
		}

		return false;
	}

	/**
	 * Passes without checking when verification is off, or for loopback and site-local addresses
	 * unless verifyLocal is set. Otherwise, the SHA-256 hex of salt+name+salt must match mppass,
	 * ignoring case, surrounding spaces and NUL padding.
	 */
	private boolean verify(Packet0Identify identify) {
		if (!VallaBexServer.verifyUsers) {
			return true;
		}
		
		if (!VallaBexServer.verifyLocal && isLocal()) {
			return true;
		}
		
		String salted = VallaBexServer.salt.trim() + identify.username.trim() + VallaBexServer.salt.trim();
		String hashed = LevelFile.sha256Hex(salted);

		String responseHashed = identify.mppass.trim().replace("\0", "").trim();
		
		if (!hashed.equalsIgnoreCase(responseHashed)) {
			return false;
		}
		
		return true;
	}

	private boolean isInLevel(int tileX, int tileY, int tileZ) {
		return tileX >= 0 && tileY >= 0 && tileZ >= 0
				&& tileX < this.level.width && tileY < this.level.height && tileZ < this.level.length;
	}

	/**
	 * Returns null for ids outside the Block.blocks table.
	 */
	private static Block getBlock(int blockId) {
		if (blockId < 0 || blockId >= Block.blocks.length) {
			return null;
		}
		return Block.blocks[blockId];
	}

	/**
	 * Ignores edits outside the level. Rate-limits fast clicks, requires a registered block id,
	 * enforces reach, and lets plugins veto. Every rejection resends the current tile so the
	 * client view is restored. With edits 20 ms apart, the second and third raise lagCompensation
	 * to 1 and 2 and are applied, and the fourth reaches 3 and is reverted.
	 */
	@Override
	public void handlePacket(Packet8SetTile packet) {
		if (this.level == null || !isInLevel(packet.x, packet.y, packet.z)) {
			return;
		}

		if (this.lastChange > System.currentTimeMillis() - 50L) {
			this.lagCompensation += 1;

			// If a plugin vetoes the cheat event, the fast edit falls through and is processed
			// normally.
			if ((this.lagCompensation >= LAG_COMPENSATION) &&
					(server.pluginManager.dispatchEvent(new PlayerCheatEvent(this, PlayerCheatEvent.CheatType.BLOCK_SPEED, new Object[] {
							packet
					})))) {
				sendPacket(new Packet9Chat(ChatColor.RED + "You are clicking too fast! Slow down!"));

				if (this.lastChangeCount <= 0) {
					VallaBexServer.logger.info(userName + " CHEATED: Clicking too fast");
				}

				packet.id = ((byte) this.level.getTile(packet.x, packet.y, packet.z));
				sendPacket(packet);

				// Backdating by 950 ms puts the next edit outside the 50 ms window, which resets
				// lagCompensation.
				this.lastChange = System.currentTimeMillis() - 950;
				this.lastChangeCount += 1;

				return;
			}

		} else {
			this.lagCompensation = 0;
		}
		this.lastChangeCount = 0;

		this.lastChange = System.currentTimeMillis();

		// Read before any change, for the event and for reverting.
		int oldId = this.level.getTile(packet.x, packet.y, packet.z);
		if (BlockRegistry.blockIds.contains((int) packet.id)) {
			// Squared distance, so 90 allows about 9.5 blocks of reach; beyond that the player is
			// kicked unless a plugin vetoes.
			if (!(getSquareDistance(packet.x, packet.y, packet.z) < 90.0F)
					&& server.pluginManager.dispatchEvent(new PlayerCheatEvent(this, PlayerCheatEvent.CheatType.BLOCK_DISTANCE, new Object[] {
						packet
					}))) {
				cheatDetect("Distance");
				return;
			}
			
			BlockChangeEvent bce = new BlockChangeEvent(this, getLevel(), packet.x, packet.y, packet.z, oldId, packet.id);
			if (server.pluginManager.dispatchEvent(bce)) {
				// Rejects ids outside the block table, and removals (id 0) of a tile whose current
				// block is unknown or whose blocksLight() is false.
				if (packet.id < 0 || packet.id >= Block.blocks.length || packet.id == 0 && (getBlock(oldId) == null || !getBlock(oldId).blocksLight()))
				{ // Reject: resend the current tile
					packet.id = ((byte) this.level.getTile(packet.x, packet.y, packet.z));
					sendPacket(packet);
					return;
				}
				
				if (packet.id == 0) {
					Block b = getBlock(oldId);
					if (b != null) {
						b.onUsed(this.level, null, packet.x, packet.y, packet.z);
					}
				}
				
				// The tile is read back after the change and that value is broadcast, so other
				// clients receive what the level actually holds.
				this.level.changeTile(packet.x, packet.y, packet.z, packet.id, false);
				packet.id = ((byte) this.level.getTile(packet.x, packet.y, packet.z));
				VallaBexServer.broadcastToLevel(packet, this, this.level);
				return;
			}
			// Reject: resend the current tile
			packet.id = ((byte)this.level.getTile(packet.x, packet.y, packet.z));
			sendPacket(packet);
		} else {
			// If a plugin vetoes this event, nothing is sent back and the tile is left unchanged.
			if (server.pluginManager.dispatchEvent(new PlayerCheatEvent(this, PlayerCheatEvent.CheatType.BLOCK_TYPE, new Object[] {
					packet
			}))) {
				sendPacket(new Packet9Chat(ChatColor.RED + "You cannot place this!"));
				packet.id = ((byte)oldId);
				sendPacket(packet);
			}
		}
	}

	public void cheatDetect(String module) {
		// The broadcast skips this player, who gets the reason through the disconnect packet
		// instead.
		VallaBexServer.broadcast(new Packet9Chat(ChatColor.YELLOW + this.userName + " has been disconnected for cheating: " + module), this);
		VallaBexServer.logger.info(userName + " CHEATED: " + module);

		disconnect("Cheat Detect: " + module);
	}

	/**
	 * No square root is taken; callers compare against squared limits.
	 */
	public float getSquareDistance(int x, int y, int z) {
		float xDelta = (float) x - this.x;
		float yDelta = (float) y - this.y;
		float zDelta = (float) z - this.z;

		return xDelta * xDelta + yDelta * yDelta + zDelta * zDelta;
	}

	@Override
	public void handlePacket(Packet9Chat chat) {
		// Only a player who has joined may chat or run commands.
		if (!isVerified) {
			return;
		}
		// Commands are passed on without the leading slash, and plugins' chat events are not fired
		// for them.
		if (chat.message.startsWith("/")) {
			server.handleCommand(chat.message.substring(1), this);
		} else {
			if (server.pluginManager.dispatchEvent(new PlayerChatEvent(this, chat.message))) {
				VallaBexServer.logger.info(userName + " CHATTED: " + chat.message);

				if (VallaBexServer.colorNames) {
					chat.message = "<&" + playerColor + userName + "&f> " + chat.message;
				} else {
					chat.message = "<" + userName + "> " + chat.message;
				}
				VallaBexServer.broadcast(chat, null);
			}
		}
	}

	@Override
	public void handlePacket(Packet6EntityPosition packet) {
		// A veto snaps the client back to its last accepted position, sent as id 0 (itself).
		if (server.pluginManager.dispatchEvent(new PlayerPositionEvent(this, packet))) {
			this.x = packet.x;
			this.y = packet.y;
			this.z = packet.z;
			this.xrot = packet.xrot;
			this.yrot = packet.yrot;
			packet.id = id;
			VallaBexServer.broadcastToLevel(packet, this, this.level);
		} else {
			sendPacket(new Packet6EntityPosition(0, this.x, this.y, this.z, this.xrot, this.yrot));
		}
	}
	
    @Override
    public void handlePacket(Packet7EntityTeleport teleport) {
     	if (this.level == null || !server.pluginManager.dispatchEvent(new PlayerTeleportEvent(this, teleport))) {
     		return;
     	}
     	
    	// The requested position is ignored in favour of a random column above the level top. The
    	// width and length must be at least 2, since Random.nextInt rejects a bound below 1.
    	this.x = random.nextInt(this.level.width - 1);
    	this.y = this.level.height + 32;
    	this.z = random.nextInt(this.level.length - 1);
    	this.xrot = teleport.xrot;
    	this.yrot = teleport.yrot;
    	teleport.x = x;
    	teleport.y = y;
    	teleport.z = z;
    	teleport.id = 0;
    	
    	sendPacket(teleport);
    	VallaBexServer.broadcastToLevel(new Packet7EntityTeleport(id, x, y, z, teleport.xrot, teleport.yrot), this, this.level);
    }

    @Override
    public void handlePacket(Packet11EntityReplication replication) {
		// Only signs, and only from a player in a level!
    	if (level == null) {
    		return;
    	}
    	// Only the sign entity class is accepted; any other class id disconnects the client.
    	if (replication.entityClassId == EntityFactory.getClassId(SignEntity.class)) {
    		Entity e = EntityFactory.createEntity(replication.entityClassId, level);
    		e.x = replication.x;
    		e.y = replication.y;
    		e.z = replication.z;
    		e.velX = replication.xd;
    		e.velY = replication.yd;
    		e.velZ = replication.zd;
    		e.yaw = replication.rotx;
    		e.pitch = replication.roty;
    		e.onGround = replication.onGround;
    		
    		// Extra state carried in xt is applied by the entity itself.
    		e.loadState(replication.xt);
    		level.addEntity(e);
    		return;
    	}
    	
    	disconnect("Client tried to send entity replication for non replicable entity");
	}

	@Override
	public void sendPacket(Packet packet) {
		// Every packet sent through this method waits in the queue; immediate writes use
		// super.sendPacket.
		this.packetQueue.add(packet);
	}

	public void run() {
		try {
			while (true) {
				if (!this.server.running) {
					return;
				}

				if (!this.connected) {
					return;
				}

				// Blocks until the next opcode, or until the 20 s read timeout after the
				// handshake.
				byte opcode = this.in.readByte();
				if (!this.isvalid) {
					VallaBexServer.logger.info("Incoming connection from " + socket.getInetAddress().toString());
				}
				this.isvalid = true;

				Packet packet = (Packet)Packet.opToPacket.get(opcode);

				if (packet != null) {
					packet.cloneTypeOnly().onIncoming(this.in, this);
				} else {
					System.out.printf("Invalid opcode: %d! Disconnecting!\n", opcode);
					disconnect("Invalid opcode " + opcode);
				}
			}
		} catch (IOException e) {
			if (this.isvalid) {
				e.printStackTrace();
				disconnect(e.getClass().getName());
			} else {
				// A connection that never sent a byte is closed without events, broadcasts or
				// logging.
				super.disconnect();
			}
		}
	}

	public String getPlayerName() {
		return userName;
	}

	/**
	 * Updates the stored position, tells the client with id 0 and tells the rest of the level with
	 * this player's id.
	 */
	public void tpTo(float locX, float locY, float locZ, float pitch, float yaw) {
		this.x = locX;
		this.y = locY;
		this.z = locZ;
		this.xrot = pitch;
		this.yrot = yaw;

		sendPacket(new Packet7EntityTeleport(0, locX, locY, locZ, xrot, yrot));
		VallaBexServer.broadcastToLevel(new Packet7EntityTeleport(id, locX, locY, locZ, xrot, yrot), this, level);
	}

	public Level getLevel() {
		// Creates a new Level wrapper on each call.
		return this.level == null ? null : new Level(this.level);
	}

	public String getFullPlayerName() {
		return getPlayerName();
	}

	/**
	 * The Identify packet is queued, while the level data that follows is written directly.
	 */
	public void setLevel(Level level, String name, String motd) {
		try {
			sendPacket(new Packet0Identify(name, motd));
			sendLevelData((ServerWorld) level.baseClass);
		} catch (IOException e) {
			disconnect("Error while joining level");
			e.printStackTrace();
		}
	}

	/**
	 * Returns the registry's own list, not a copy.
	 */
	public ArrayList getAllowedBlocks() {
		return BlockRegistry.blockIds;
	}
}
