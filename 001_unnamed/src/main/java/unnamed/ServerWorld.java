/*
 * Server-side world that adds plugin events and client replication to the shared tile and entity
 * logic. Tile writes funnel into setTileWithEvent, which may ask plugins to approve a
 * BlockChangeEvent, writes through World.setTileRaw and broadcasts a Packet8SetTile; changeTile
 * and setTileInternal add the block callbacks on top. Entity adds and removals are mirrored to
 * clients with Packet11EntityReplication.
 */
package unnamed;

import com.vallabex.game.VallaBexServer;
import com.vallabex.game.api.abstraction.Level;
import com.vallabex.game.api.event.BlockChangeEvent;
import com.vallabex.game.level.gen.GenProperties;
import com.vallabex.game.net.packet.Packet11EntityReplication;
import com.vallabex.game.net.packet.Packet8SetTile;


public class ServerWorld extends World {

	/**
	 * Adopts another world's state by reference, so tiles, queues and entities are shared rather
	 * than copied, and repoints each entity to this world. density is not taken over and stays at
	 * the 50 set by World().
	 */
	public ServerWorld(World level)
	{
		tiles = level.tiles;
		scheduler = level.scheduler;
		entities = level.entities;
		idCounter = level.idCounter;
		for(Object entity : entities)
			((Entity)entity).level = this;

		tileUpdates = level.tileUpdates;
		height = level.height;
		width = level.width;
		length = level.length;
		heightMap = level.heightMap;
		pendingRemovals = level.pendingRemovals;

		player = level.player;
		random = level.random;
		seed = level.seed;
		spawnSet = level.spawnSet;
		spawnYaw = level.spawnYaw;
		spawnPitch = level.spawnPitch;
		spawnX = level.spawnX;
		spawnY = level.spawnY;
		spawnZ = level.spawnZ;
		hasBounds = level.hasBounds;
	}

	public ServerWorld(GenProperties prop, LogSink logsink) {
		super(prop, logsink);
	}

	@Override
	public final void tick()
	{
		for(int i = 0; i < entities.size(); i++)
			((Entity)entities.get(i)).tick();

		if(VallaBexServer.levelTick)
		{
			// At least 614400 >> 13 = 75 random picks per tick; a 256x64x256 world at density 50
			// gets 209715200 >> 13 = 25600.
			for(int i = 0; i < Math.max(614400, density * (width * length * height)) >> 13; i++)
			{
				int x = random.nextInt(width);
				int y = random.nextInt(height);
				int z = random.nextInt(length);
				int tileid;
				if(Block.solidFlags[tileid = getTile(x, y, z)])
					Block.blocks[tileid].onAdded(this, x, y, z);
			}
			
		}
		Integer index;
		// Handles at most 8192 entries, a count fixed when the loop starts. Index 69 with width 4
		// and length 5 decodes to y 3, z 2, x 1. Blocks not due by their tick rate go back on the
		// tail for a later tick.
		for(int i = Math.min(8192, tileUpdates.size()); i > 0; i--)
		{
			if((index = (Integer)tileUpdates.remove(0)) == null)
				break;
			int y = (short)(index.intValue() / length / width);
			int z = (short)(index.intValue() / width - length * y);
			int x = (short)(index.intValue() - width * (z + length * y));
			byte tileid = tiles[index.intValue()];
			Block block;
			if((block = Block.blocks[tileid]) != null)
				if(VallaBexServer.getTickCount() % block.getTickRate() == 0L)
					block.onScheduledUpdate(this, x, y, z);
				else
					tileUpdates.add(index);
		}

	}

	@Override
	public final boolean setTileQueued(int x, int y, int z, int v)
	{
		if(!VallaBexServer.liquidTick)
			return false;
		if(x < width && y < height && z < length && x >= 0 && y >= 0 && z >= 0)
		{
			setTileAndQueue(x, y, z, v);
			// Returns true only when the queue already holds 8192 entries; the tile is written
			// anyway but not queued.
			if(tileUpdates.size() < 8192)
			{
				tileUpdates.add(Integer.valueOf(x + width * (z + length * y)));
				return false;
			} else
			{
				return true;
			}
		} else
		{
			return false;
		}
	}

	/**
	 * With replication on, a plugin can veto the change and nothing is written. World.setTileRaw
	 * is called explicitly because this class's setTileRaw calls back here and would recurse.
	 */
	public final boolean setTileWithEvent(int x, int y, int z, int tileid, boolean replication)
	{
		if(replication)
		{
			int oldTileid = getTile(x, y, z);
			if(!VallaBexServer.instance.pluginManager.dispatchEvent(new BlockChangeEvent(null, new Level(this), x, y, z, oldTileid, tileid)))
				return false;
		}
		if(super.setTileRaw(x, y, z, tileid))
		{
			VallaBexServer.broadcastToLevel(new Packet8SetTile((byte)tileid, (short)x, (short)y, (short)z), null, this);
		} else
		{
			return false;
		}
		return true;
	}

	private boolean setTileInternal(int x, int y, int z, int tileid)
	{

		int oldTileid = getTile(x, y, z);
		if(!VallaBexServer.instance.pluginManager.dispatchEvent(new BlockChangeEvent(null, new Level(this), x, y, z, oldTileid, tileid)))
			return false;
		if(super.setTileRaw(x, y, z, tileid))
		{
			notifyNeighbors(x, y, z, tileid);
			if(oldTileid != 0)
				Block.blocks[oldTileid].onBlockRemoved(this, x, y, z);
			if(tileid != 0)
				Block.blocks[tileid].onTick(this, x, y, z);
		} else
		{
			return false;
		}
		return true;
	}

	public final boolean changeTile(int x, int y, int z, int tileid, boolean replication)
	{
		int oldTileid = getTile(x, y, z);
		boolean changed;
		Block block;
		if(changed = setTileWithEvent(x, y, z, tileid, replication))
		{
			if((block = Block.blocks[oldTileid]) != null)
				block.onBlockRemoved(this, x, y, z);
			notifyNeighbors(x, y, z, tileid);
			if((block = Block.blocks[tileid]) != null)
				block.onTick(this, x, y, z);
		}
		return changed;
	}

	/**
	 * Routes every raw write, including those World makes in growTree, through the plugin event
	 * and a broadcast, but without neighbour callbacks.
	 */
	@Override
	public final boolean setTileRaw(int x, int y, int z, int tileid)
	{
		return setTileWithEvent(x, y, z, tileid, true);
	}

	private boolean setTileAndQueue(int x, int y, int z, int tileid)
	{
		if(!setTileInternal(x, y, z, tileid))
			return false;
		// The queued change reaches the players too, with the tile as it now stands.
		VallaBexServer.broadcastToLevel(new Packet8SetTile((byte)getTile(x, y, z), (short)x, (short)y, (short)z), null, this);
		return true;
	}

	@Override
	public final boolean setTile(int x, int y, int z, int tileid)
	{
		return changeTile(x, y, z, tileid, true);
	}

	@Override
	public final boolean addEntity(Entity entity)
	{
		// Locking the list keeps adds and the trimming loop from interleaving with removeEntity,
		// which locks the same list.
		synchronized(entities)
		{
			if(super.addEntity(entity))
			{
				VallaBexServer.broadcastToLevel(new Packet11EntityReplication(entity), null, this);
				// Drop the oldest entities once the limit is exceeded; a negative id marks removal for clients
				while(entities.size() > VallaBexServer.maxEntities)
				{
					Entity removed = (Entity)entities.remove(0);
					removed.entityId = -Math.abs(removed.entityId);
					VallaBexServer.broadcastToLevel(new Packet11EntityReplication(removed), null, this);
				}
			} else
			{
				return false;
			}
			return true;
		}
	}

	@Override
	public final synchronized boolean removeEntity(Entity entity)
	{
		synchronized(entities)
		{
			if(!super.removeEntity(entity))
			{
				return false;
			} else
			{
				// -Math.abs gives -7 for both 7 and -7, so a repeated removal stays negative.
				entity.entityId = -Math.abs(entity.entityId);
				VallaBexServer.broadcastToLevel(new Packet11EntityReplication(entity), null, this);
				return true;
			}
		}
	}
}
