package com.vallabex.game.api.abstraction;

import com.vallabex.game.VallaBexServer;
import com.vallabex.game.level.gen.GenProperties;
import com.vallabex.game.physics.AABB;

import java.util.ArrayList;
import java.util.Collection;

import unnamed.Block;
import unnamed.Entity;
import unnamed.ServerWorld;
import unnamed.World;

public final class Level extends Abstraction {
	public final short height;
	public final short width;
	public final short length;
	/**
	 * The same array as the world's tiles, so writes to it change the world without the checks in
	 * setTile.
	 */
	public byte blocks[];
	public String name;

	public Level(ServerWorld level) {
		super(level);
		this.height = level.height;
		this.width = level.width;
		this.length = level.length;
		this.blocks = level.tiles;
	}

	public Level(GenProperties props, Server owner) {
		this(new ServerWorld(props, ((VallaBexServer) owner.baseClass).progressLogger));
	}

	/**
	 * Gets whether or not a tile at a position can be collided with.
	 * 
	 * @param x
	 *            The x position
	 * @param y
	 *            The y position
	 * @param z
	 *            The z position
	 * @return True if the space is free, false if it is not.
	 */
	public final boolean isFree(float x, float y, float z) {
		return ((ServerWorld) baseClass).isEmpty(x, y, z);
	}

	/**
	 * Gets whether or not a tile at a position can be collided with.
	 * 
	 * @param x
	 *            The x position
	 * @param y
	 *            The y position
	 * @param z
	 *            The z position
	 * @return True if the space is free, false if it is not.
	 */
	public final boolean isFree(int x, int y, int z) {
		return ((ServerWorld) baseClass).isEmpty(x, y, z);
	}

	/**
	 * Gets whether or not the space of the input AABB is free.
	 * 
	 * @return True if the space is free, false if it is not.
	 */
	public final boolean isFree(AABB aabb) {
		return ((ServerWorld) baseClass).isFree(aabb);
	}

	public final void tick() {
		((ServerWorld) baseClass).tick();
	}

	public final void setSpawn(float x, float y, float z, float yaw, float pitch) {
		// moveToSpawn acts only while spawnSet is true, and this method sets it.
		final World level = (ServerWorld) baseClass;

		level.spawnSet = true;
		level.spawnX = x;
		level.spawnY = y;
		level.spawnZ = z;
		level.spawnYaw = yaw;
		level.spawnPitch = pitch;
	}

	public final void moveToSpawn(Entity e) {
		final World level = (ServerWorld) baseClass;

		if (level.spawnSet) {
			e.setPosition(level.spawnX, level.spawnY, level.spawnZ);
			// The yaw and pitch given to setSpawn become the entity's yaw and pitch.
			e.yaw = level.spawnYaw;
			e.pitch = level.spawnPitch;
		}
	}

	public final void calculateLightColumns() {
		((ServerWorld) baseClass).computeHeightMap();
	}

	/**
	 * Create an explosion at the specified coords
	 * 
	 * @param x
	 *            The exploding x coordinate
	 * @param y
	 *            The exploding y coordinate
	 * @param z
	 *            The exploding z coordinate
	 * @param radius
	 *            The radius of the explosion
	 */
	public final void explode(float x, float y, float z, float radius) {
		((ServerWorld) baseClass).explode(x, y, z, radius);
	}

	public final boolean tryGenTree(int x, int y, int z) {
		return ((ServerWorld) baseClass).growTree(x, y, z);
	}

	public final void updateLightColumn(int x, int z) {
		((ServerWorld) baseClass).recalcHeight(x, z);
	}

	public final boolean isLit(int x, int y, int z) {
		return ((ServerWorld) baseClass).isExposedToSky(x, y, z);
	}

	public final void dispose() {
		((ServerWorld) baseClass).clearPending();
	}

	public final int getTile(int x, int y, int z) {
		return ((ServerWorld) baseClass).getTile(x, y, z);
	}

	public final boolean setTileNoNotify(int x, int y, int z, int type, boolean validate) {
		return ((ServerWorld) baseClass).setTileWithEvent(x, y, z, type, validate);
	}

	public final boolean setTile(int x, int y, int z, int tile, boolean notify) {
		// Id 0 is always accepted; any other id must index a non-null Block.blocks entry,
		// otherwise false is returned and the world is unchanged.
		if (tile == 0 || (tile >= 0 && Block.blocks.length > tile && Block.blocks[tile] != null)) {
			return ((ServerWorld) baseClass).changeTile(x, y, z, tile, notify);
		}
		return false;
	}

	public final boolean setTileNoNotify(int x, int y, int z, int type) {
		return setTileNoNotify(x, y, z, type, true);
	}

	public final boolean setTile(int x, int y, int z, int tile) {
		return setTile(x, y, z, tile, true);
	}

	/**
	 * Gets a list of AABBs around the given box.
	 * 
	 * @param bb
	 *            An aligned bounding box
	 */
	public final ArrayList getSurroundingAABBs(AABB bb, int grow) {
		return ((ServerWorld) baseClass).getCubes(bb, grow);
	}

	public final void clearBadBlocks() {
		((ServerWorld) baseClass).removeInvalidTiles();
	}

	public final boolean isBlockOpaque(int x, int y, int z) {
		return ((ServerWorld) baseClass).isTileActive(x, y, z);
	}

	public final Collection getSurroundingRenderAABBs(AABB bb, int grow) {
		World level = (ServerWorld) baseClass;
		if (grow != 0) {
			bb = bb.grow(grow);
		}
		// Reuses the world's shared collisionBoxes list; the returned collection is that list and
		// is cleared by the next call, so copy it to keep results.
		level.collisionBoxes.clear();
		for (int x = (int) bb.x0; x < bb.x1; x++) {
			for (int y = (int) bb.y0; y < bb.y1; y++) {
				for (int z = (int) bb.z0; z < bb.z1; z++) {
					// With hasBounds, cells outside the x or z range or below y 0 get a box; y has
					// no upper limit. Each cell (x, y, z) gives a box from (x-1, y-1, z-1) to (x,
					// y, z).
					if (level.hasBounds && (x < 0 || x > level.width - 1 || y < 0 || z < 0 || z > level.length - 1)) {
						level.collisionBoxes.add(new AABB(x - 1, y - 1, z - 1, x, y, z));
					} else {
						int tile = 0;
						if ((tile = level.getTile(x, y, z)) != 0) {
							Block brick = Block.blocks[tile];
							level.collisionBoxes.add(new AABB(x - 1, y - 1, z - 1, x, y, z , brick.isRendered()));
						}
					}
				}
			}
		}

		return level.collisionBoxes;
	}

	public final boolean isBlockCollidable(int x, int y, int z) {
		final World level = (ServerWorld) baseClass;

		int tile;

		// Short-circuit: an empty tile 0 never indexes Block.blocks.
		return (tile = level.getTile(x, y, z)) != 0 && Block.blocks[tile].getCollisionBox(x, y, z) != null;
	}

	public final void notifyNeighbours(int x, int y, int z, int type) {
		((ServerWorld) baseClass).notifyNeighbors(x, y, z, type);
	}

	public final byte getLiquidType(int x, int y, int z) {
		return ((ServerWorld) baseClass).getTileData(x, y, z);
	}

	public final boolean addFlow(int x, int y, int z, int type) {
		return ((ServerWorld) baseClass).setTileQueued(x, y, z, type);
	}

	public final void addFlowNonLiquid(int x, int y, int z) {
		((ServerWorld) baseClass).queueTileUpdate(x, y, z);
	}

	public final boolean isMechanical(float x, float y, float z) {
		// Casts truncate toward zero, so x = -0.5 reads column 0, not -1.
		int tile = ((ServerWorld) baseClass).getTile((int) x, (int) y, (int) z);

		// A null entry counts as not climbable.
		if (Block.blocks[tile] != null && Block.blocks[tile].isClimbable()) {
			return true;
		} else {
			return false;
		}

	}

	public final Entity getEntityById(int id) {
		return ((ServerWorld) baseClass).getEntityById(id);
	}

	public final void removeEntityById(int id) {
		final Entity entity = ((ServerWorld) baseClass).getEntityById(id);
		// An unknown id is ignored.
		if (entity != null) {
			entity.remove();
		}
	}

	public final long getSeed() {
		return ((ServerWorld) baseClass).seed;
	}

	/**
	 * Checks if the two levels are the same.
	 * 
	 * @param o
	 *            The object to compare
	 * @return True if <code>o</code> is a level with the same base level, or is the base level itself.
	 */
	@Override
	public final boolean equals(Object o) {
		// Levels are equal when they wrap the same world object, and a Level also equals that raw
		// World.
		if (o instanceof Level) {
			if (baseClass == ((Level) o).baseClass) {
				return true;
			}
			return false;
		} else if (o instanceof World) {
			if (baseClass == o) {
				return true;
			}
			return false;
		}

		return false;
	}

	/**
	 * The wrapped world's hash, so levels that are equal hash alike.
	 */
	@Override
	public final int hashCode() {
		return baseClass.hashCode();
	}
}
