package unnamed;

import com.vallabex.game.physics.AABB;

/**
 * Tick rate equals flowRange: 5 for id 10, 15 for id 12. The still variant must be registered at
 * id + 1.
 */
public class FlowingLiquidBlock extends Block {
	private int flowRange;

	public FlowingLiquidBlock(int id, int flowRange, byte lightOpacity) {
		super(id);
		super.setSolid(true);
		this.flowRange = flowRange;
		this.lightOpacity = lightOpacity;
	}
	
	public final boolean isSolid() {return false;}
	public final AABB getCollisionBox(int x, int y, int z) {return null;}
	public final boolean isRendered() {return false;}

	public void onAdded(World world, int x, int y, int z) {
		this.flowTo(world, x, y, z);
	}

	/**
	 * Spreads again on any neighbour change, except a change caused by tile 16.
	 */
	public void onNeighborChanged(World world, int x, int y, int z, int tile) {
		if (tile != Block.LEAVES.id) {
			this.flowTo(world, x, y, z);
		}
	}

	/**
	 * Returns a shared key per liquid pair: 10 and 11 give 10, 12 and 13 give 12, and any other id
	 * gives 0.
	 */
	public static int toStillId(int flowingId) {
		switch (flowingId) {
		case 10:
			return 10;
		case 11:
			return 10;
		case 12:
			return 12;
		case 13:
			return 12;
		default:
			return 0;
		}
	}

	public final long getTickRate() {
		return this.flowRange;
	}

	/**
	 * Queues this id at the tile's own position rather than setting it directly.
	 */
	protected final void flowTo(World world, int x, int y, int z) {
		world.setTileQueued(x, y, z, this.id);
	}

	/**
	 * Turns neighbouring liquid of another kind into obsidian, then spreads into free neighbours.
	 * If nothing could be filled, this tile becomes its still variant (id + 1).
	 */
	public void onScheduledUpdate(World world, int x, int y, int z) {
		// Any side or lower neighbour from the other pair becomes obsidian; neighbours of the same
		// pair are left alone. Nothing above is touched.
		int stillTileId = toStillId(this.id);
		int surroundingTile;
		if ((surroundingTile = toStillId(world.getTile(x + 1, y, z))) != 0 && surroundingTile != stillTileId) {
			world.setTileRaw(x + 1, y, z, Block.OBSIDIAN.id);
		}
		if ((surroundingTile = toStillId(world.getTile(x - 1, y, z))) != 0 && surroundingTile != stillTileId) {
			world.setTileRaw(x - 1, y, z, Block.OBSIDIAN.id);
		}
		if ((surroundingTile = toStillId(world.getTile(x, y - 1, z))) != 0 && surroundingTile != stillTileId) {
			world.setTileRaw(x, y - 1, z, Block.OBSIDIAN.id);
		}
		if ((surroundingTile = toStillId(world.getTile(x, y, z + 1))) != 0 && surroundingTile != stillTileId) {
			world.setTileRaw(x, y, z + 1, Block.OBSIDIAN.id);
		}
		if ((surroundingTile = toStillId(world.getTile(x, y, z - 1))) != 0 && surroundingTile != stillTileId) {
			world.setTileRaw(x, y, z - 1, Block.OBSIDIAN.id);
		}
		// Spreads only sideways and down, never to y + 1. The flag is true if any queued placement
		// reported success.
		boolean isSomethingFilled = false;
		if (canFlowInto(world, x + 1, y, z)) { // first fill other tiles
			isSomethingFilled |= world.setTileQueued(x + 1, y, z, this.id);
		}
		if (canFlowInto(world, x - 1, y, z)) {
			isSomethingFilled |= world.setTileQueued(x - 1, y, z, this.id);
		}
		if (canFlowInto(world, x, y - 1, z)) {
			isSomethingFilled |= world.setTileQueued(x, y - 1, z, this.id);
		}
		if (canFlowInto(world, x, y, z + 1)) {
			isSomethingFilled |= world.setTileQueued(x, y, z + 1, this.id);
		}
		if (canFlowInto(world, x, y, z - 1)) {
			isSomethingFilled |= world.setTileQueued(x, y, z - 1, this.id);
		}
		if (!isSomethingFilled) {
			// No spread turns 10 into 11 and 12 into 13.
			world.setTileRaw(x, y, z, this.id + 1);
		}
		
	}
	
	/**
	 * The target must be 0, 8, 17 or 18, with no tile 16 within two tiles on each axis.
	 */
	private static boolean canFlowInto(World world, int x, int y, int z) {
		int tile;
		return ((tile = world.getTile(x, y, z)) == 0 
				|| tile == Block.PLANT.id 
				|| tile == Block.ROSE.id
				|| tile == Block.FLOWER.id) 
				&& !LeafBlock.hasNearbyLeaves(world, x, y, z);
	}
}
