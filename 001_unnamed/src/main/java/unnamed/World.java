/*
 * Holds a block world as a flat byte array indexed x + width*(z + length*y), with a per-column
 * height map, an entity list and a queue of tile indices awaiting scheduled updates. Generation
 * happens in the constructor; tick then runs entities, random tile ticks and up to 8192 queued
 * updates. Writes go through setTileRaw, which keeps the height map current, and setTile, which
 * adds neighbour and block callbacks; ServerWorld overrides both to hook every write.
 */
package unnamed;

import com.vallabex.game.VallaBexServer;
import com.vallabex.game.level.gen.GenProperties;
import com.vallabex.game.physics.AABB;

import java.util.ArrayList;
import java.util.Random;

public class World {
	protected int idCounter;
	/**
	 * Scales the random tick count in tick: picks = max(614400, density*volume) >> 13.
	 */
	public int density;
	public short width;
	public short length;
	public short height;
	public byte tiles[];
	/**
	 * One entry per column at x + width*z: the y of the topmost full cube minus 1, or -1 for a
	 * column with none.
	 */
	public short[] heightMap;
	public long seed;
	public Random random;

	/**
	 * Boxed tile indices; setTileQueued stops adding at 8192, but queueTileUpdate has no cap.
	 */
	ArrayList tileUpdates;

	public TaskScheduler scheduler;
	public transient ArrayList pendingRemovals;
	public ArrayList entities;
	
	public boolean hasBounds;
	public Player player;
	public float spawnX;
	public float spawnY;
	public float spawnZ;
	public float spawnYaw;
	public float spawnPitch;
	public boolean spawnSet;
	/**
	 * getCubes clears and returns this same list on every call, so a caller must finish with the
	 * result before the next call.
	 */
	public transient ArrayList collisionBoxes;

	public World() {
		idCounter = 1;
		density = 50;
		pendingRemovals = new ArrayList();
		entities = new ArrayList();
		// random is seeded from seed, so a world built with the same seed draws the same random
		// sequence.
		seed = (new Random()).nextLong();
		random = new Random(seed);
		tileUpdates = new ArrayList(1024);
		hasBounds = false;
		player = null;
		spawnSet = false;
		collisionBoxes = new ArrayList(16);
	}

	public World(GenProperties prop, LogSink logsink) {
		this();
		width = (short)prop.width;
		height = (short)prop.height;
		length = (short)prop.length;
		hasBounds = prop.hasBounds.getValue();
		
		if(prop.seed != null)
		{
			seed = prop.seed.longValue();
			random = new Random(seed);
		}

		// The arrays are allocated before the generator runs so it can write into them; the height
		// map is rebuilt from the finished tiles afterwards.
		tiles = new byte[width * length * height];
		heightMap = new short[width * length];
		prop.generator.getGenerator(this, logsink, prop).generate();
		computeHeightMap();

		// Guard against int overflow of the random tick count for very large worlds
		if(density * (width * length * height) >> 13 < 0)
		{
			System.out.println("Inverted!");
			density = 15;
		}

		// density 15 can still overflow on a large enough world, hence the second drop to 1.
		if(density * (width * length * height) >> 13 < 0)
		{
			System.out.println("Still inverted!");
			density = 1;
		}
	}
	
	/**
	 * Coordinates are truncated toward zero, so -0.5 reads tile 0, not -1. Empty means no block
	 * there, or a block without a collision box.
	 */
	public final boolean isEmpty(float x, float y, float z)
	{
		int tileid;
		if(Block.blocks[(tileid = getTile((int)x, (int)y, (int)z))] != null)
			if(Block.blocks[tileid].getCollisionBox((int)x, (int)y, (int)z) != null)
				return false;
		return true;
	}

	public final boolean isEmpty(int x, int y, int z)
	{	
		int tileid;
		if(Block.blocks[(tileid = getTile(x, y, z))] != null)
			if(Block.blocks[tileid].getCollisionBox(x, y, z) != null)
				return false;
		return true;
	}
	
	public final boolean isFree(AABB box)
	{
		// Covers each tile the box touches, floor to ceil on each axis, and stops at the first
		// colliding box.
		for(int i = (int)Math.floor(box.y0); i < Math.ceil(box.y1); i++)
		{
			for(int j = (int)Math.floor(box.z0); j < Math.ceil(box.z1); j++)
		{
			for(int k = (int)Math.floor(box.x0); k < Math.ceil(box.x1); k++)
		{
			int tileid;
			if(Block.blocks[(tileid = getTile(k, i, j))] != null)
				if(Block.blocks[tileid].getCollisionBox(k, i, j) != null)
					if(Block.blocks[tileid].getCollisionBox(k, i, j).collides(box))
						return false;
		}
		
	}
		}
		return true;
	}
	
	public void tick()
	{
		for(int i = 0; i < entities.size(); i++)
			((Entity)entities.get(i)).tick();
		
		for(int i = 0; i < Math.max(614400, density * (width * length * height)) >> 13; i++)
		{
			int x = random.nextInt(width);
			int y = random.nextInt(height);
			int z = random.nextInt(length);
			int tileid;
			if(Block.solidFlags[tileid = getTile(x, y, z)])
				Block.blocks[tileid].onAdded(this, x, y, z);
		}
		for(int i = Math.min(8192, tileUpdates.size()); i > 0; i--)
		{
			int index = ((Integer)tileUpdates.remove(0)).intValue();
			int y = (short)(index / length / width);
			int z = (short)(index / width - length * y);
			int x = (short)(index - width * (z + length * y));
			byte tileid = tiles[index];
			Block block;
			if((block = Block.blocks[tileid]) != null)
				if(VallaBexServer.getTickCount() % block.getTickRate() == 0L)
					block.onScheduledUpdate(this, x, y, z);
				else
					tileUpdates.add(Integer.valueOf(index));
		
		}

	}
	
	public final void computeHeightMap()
	{
		if(heightMap == null)
			heightMap = new short[width * length];
		// The outer variable walks z despite its name.
		for(int y = 0; y < length; y++)
		{
			for(int x = 0; x < width; x++)
				recalcHeight(x, y);

		}
	}

	public final void explode(float cx, float cy, float cz, float radius)
	{
		for(float x = cx - radius; x < cx + radius; x++)
		{
			for(float y = cy + radius; y > cy - radius; y--)
			{
				for(float z = cz - radius; z < cz + radius; z++)
				{
					// force is radius minus distance. With radius 6, tiles closer than 5 are
					// always hit; at distance 5.5, (int)(5.5/1.2) = 4 is capped to 3, a
					// one-in-three chance. onFallenOn runs before the tile is cleared, so the
					// block is still in place.
					float force;
					Block block;
					// Tiles near the edge of the blast are only hit by chance
					if((force = (float)((double)radius - Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy) + (z - cz) * (z - cz)))) > 0.0F && (radius - force < radius / 1.2F || random.nextInt(Math.max(1, Math.min(3, (int)((radius - force) / 1.2F)))) == 0) && (block = Block.blocks[getTile((int)x, (int)y, (int)z)]) != null)
					{
						block.onFallenOn(this, (int)x, (int)y, (int)z, force);
						// setTile is virtual, so on a ServerWorld each removed tile fires a plugin
						// event and a broadcast.
						setTile((int)x, (int)y, (int)z, 0);
					}
				}
			}
		}

		// Queued after every explosion, even one that removed nothing. scheduler must be set
		// before this is called.
		scheduler.addTask(new CountdownTask(scheduler));
	}

	public final boolean growTree(int x, int y, int z)
	{
		if(getTile(x, y, z) == Block.GRASS.id && isExposedToSky(x, y, z))
		{
			int treeHeight;
			// Height is 6 to 13, clipped to fit below the top; at y 58 in a 64-high world a roll
			// of 10 becomes 5 and the tree is refused.
			if((treeHeight = random.nextInt(8) + 6) + y + 1 >= height)
				treeHeight = height - (y + 1);
			if(treeHeight < 6)
				return false;
			boolean leaves = true;
			// Scans x-2 to x+1 on each axis; any log aborts, and a tile whose getTileData has both
			// bits 1 and 2 set turns leaves off.
			for(int cy = y - 2; cy < y + 2; cy++)
			{
				for(int cz = z - 2; cz < z + 2; cz++)
				{
					for(int cx = x - 2; cx < x + 2; cx++)
					{
						if(getTile(cx, cy, cz) == Block.LOG.id)
							return false;
						byte data;
						if(((data = getTileData(cx, cy, cz)) & 1) != 0 && (data & 2) != 0)
							leaves = false;
					}

				}

			}

			setTileRaw(x, y, z, Block.DIRT.id);
			int bareTrunk = treeHeight / 4;
			for(int ty = y + 1; ty < y + 1 + treeHeight; ty++)
			{
				int radius;
				// The layer radius: for height 8 it is (6+2)/7*3 = 3 at the base and 0 at
				// the top. A layer with radius 0 gets no log.
				if((radius = (int)(((float)(y + treeHeight - 1 - ty) + (float)bareTrunk) / (float)(treeHeight - 1) * 3F)) != 0)
					setTile(x, ty, z, Block.LOG.id);
				// Leaves start above the bare trunk, a quarter of the height, and fill a square of
				// side 2*radius+1 on air only; a corner of the square is placed with a 3 in 4
				// chance.
				if(leaves && ty > y + bareTrunk)
				{
					for(int lx = x - radius; lx <= x + radius; lx++)
					{
						for(int lz = z - radius; lz <= z + radius; lz++)
							if(getTile(lx, ty, lz) == 0 && (radius == 0 || lx != x - radius && lx != x + radius || lz != z - radius && lz != z + radius || random.nextInt(4) != 0))
								setTileRaw(lx, ty, lz, Block.LEAVES.id);

					}

				}
			}

			return true;
		} else
		{
			return false;
		}
	}

	public final void recalcHeight(int x, int z)
	{
		short i;
		// Scans down from the top; a full cube at y 40 stores 39.
		for(i = (short)(height - 1); i >= 0; i--)
			if(tiles[x + width * (z + length * i)] != 0 && Block.blocks[tiles[x + width * (z + length * i)]].isFullCube())
			{
				heightMap[x + width * z] = (short)(i - 1);
				return;
			}
		heightMap[x + width * z] = -1;
	}
	
	public final boolean isExposedToSky(int x, int y, int z)
	{
		// Columns outside the map count as exposed; inside, with heightMap 39, y 40, the top cube
		// itself, is exposed.
		if(x < width && z < length && x >= 0 && z >= 0)
		{
			if(heightMap[x + width * z] < y)
				return true;
		} else
		{
			return true;
		}
		return false;
	}
	
	public final void clearPending()
	{
		
		while(!pendingRemovals.isEmpty()) 
			pendingRemovals.remove(0);
	}

	public final int getTile(int x, int y, int z)
	{
		// Out-of-bounds reads return 0, so scans can run past the edges.
		if(x < width && y < height && z < length && x >= 0 && y >= 0 && z >= 0)
			return tiles[x + width * (z + length * y)];
		else
			return 0;
	}

	public boolean setTileRaw(int x, int y, int z, int v)
	{
		// v is truncated to a byte before comparing and storing; writing the id already there
		// returns false, so callers skip callbacks for a no-op.
		if(x < width && y < height && z < length && x >= 0 && y >= 0 && z >= 0 && tiles[x + width * (z + length * y)] != (byte)v)
		{
			tiles[x + width * (z + length * y)] = (byte)v;
			recalcHeight(x, z);

			return true;
		} else
		{
			return false;
		}
	}

	public boolean setTile(int x, int y, int z, int v)
	{

		int oldTileid = getTile(x, y, z);
		if(setTileRaw(x, y, z, v))
		{
			notifyNeighbors(x, y, z, v);
			// Every non-zero id is assumed to have a block here; removeInvalidTiles zeroes ids
			// that do not.
			if(oldTileid != 0)
				Block.blocks[oldTileid].onBlockRemoved(this, x, y, z);
			if(v != 0)
				Block.blocks[v].onTick(this, x, y, z);
			return true;
		} else
		{
			return false;
		}
	}

	public final ArrayList getCubes(AABB original, int padding)
	{
		AABB aabb;
		if(padding != 0)
			aabb = original.grow(padding);
		else
			aabb = original;
		collisionBoxes.clear();
		int minX = (int)aabb.x0;
		int minY = (int)aabb.y0;
		int minZ = (int)aabb.z0;
		for(int x = minX; x < aabb.x1; x++)
		{
			for(int y = minY; y < aabb.y1; y++)
			{
				for(int z = minZ; z < aabb.z1; z++)
				{
					AABB overlap;
					int tileid;
					// With hasBounds, positions outside the x and z range or below y 0 yield a
					// unit box from (x-1, y-1, z-1) to (x, y, z), walling the world in; there is
					// no top limit.
					if(!hasBounds || x >= 0 && x <= width - 1 && y >= 0 && z >= 0 && z <= length - 1)
					{
						if((tileid = getTile(x, y, z)) != 0 && (overlap = Block.blocks[tileid].getCollisionBox(x, y, z)) != null)
							collisionBoxes.add(overlap);
					} else
					{
						collisionBoxes.add(new AABB(x - 1, y - 1, z - 1, x, y, z));
					}
				}

			}

		}
		return collisionBoxes;
	}

	public final void removeInvalidTiles()
	{
		for(int y = 0; y < height; y++)
		{
			for(int z = 0; z < length; z++)
			{
				for(int x = 0; x < width; x++)
					if(tiles[x + width * (z + length * y)] != 0 && Block.blocks[tiles[x + width * (z + length * y)]] == null)
						tiles[x + width * (z + length * y)] = 0;

			}

		}

	}

	public final boolean isTileActive(int x, int y, int z)
	{
		int tileid;
		if((tileid = getTile(x, y, z)) != 0 && Block.blocks[tileid].isSolid())
			return true;
		else
			return false;
	}

	public final void notifyNeighbors(int x, int y, int z, int changedTileid)
	{
		int tileid;
		// Checks the six face neighbours in order +x, -x, +y, -y, +z, -z; air and out-of-bounds
		// positions are skipped since getTile gives 0.
		if((tileid = getTile(x + 1, y, z)) != 0)
			Block.blocks[tileid].onNeighborChangedFull(this, x + 1, y, z, x, y, z, changedTileid);
		if((tileid = getTile(x - 1, y, z)) != 0)
			Block.blocks[tileid].onNeighborChangedFull(this, x - 1, y, z, x, y, z, changedTileid);
		if((tileid = getTile(x, y + 1, z)) != 0)
			Block.blocks[tileid].onNeighborChangedFull(this, x, y + 1, z, x, y, z, changedTileid);
		if((tileid = getTile(x, y - 1, z)) != 0)
			Block.blocks[tileid].onNeighborChangedFull(this, x, y - 1, z, x, y, z, changedTileid);
		if((tileid = getTile(x, y, z + 1)) != 0)
			Block.blocks[tileid].onNeighborChangedFull(this, x, y, z + 1, x, y, z, changedTileid);
		if((tileid = getTile(x, y, z - 1)) != 0)
			Block.blocks[tileid].onNeighborChangedFull(this, x, y, z - 1, x, y, z, changedTileid);
	}

	public final byte getTileData(int x, int y, int z)
	{
		int tileid;
		if((tileid = getTile(x, y, z)) == 0)
			return 0;
		else
			return Block.blocks[tileid].lightOpacity;
	}

	public boolean setTileQueued(int x, int y, int z, int v)
	{
		if(x < width && y < height && z < length && x >= 0 && y >= 0 && z >= 0)
		{
			setTile(x, y, z, v);
			// Returns true only when the queue is already full; the tile is still written but not
			// queued.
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

	public final void queueTileUpdate(int x, int y, int z)
	{
		tileUpdates.add(Integer.valueOf(x + width * (z + length * y)));
	}

	/**
	 * Synchronized so concurrent callers never get the same id.
	 */
	public final synchronized int nextId()
	{
		return idCounter++;
	}

	public final Entity getEntityById(int id)
	{
		for(int i = 0; i < entities.size(); i++)
			if(((Entity)entities.get(i)).entityId == id)
				return (Entity)entities.get(i);

		return null;
	}

	public boolean addEntity(Entity e)
	{
		return entities.add(e);
	}

	public boolean removeEntity(Entity e)
	{
		return entities.remove(e);
	}

}
