/*
 * Tile that drops when the tile below is 0 or has data bit 1 set. The check queues an update, and
 * that update spawns a SettlingBlock entity at the spot and clears the tile to 0.
 */
package unnamed;

public final class FallingBlock extends Block {
	
	public FallingBlock(int id) {
		super(id);
	}

	public final void onTick(World world, int x, int y, int z) {
		if ((world.getTile(x, y - 1, z) == 0) || ((world.getTileData(x, y - 1, z) & 1) != 0)) {
			world.queueTileUpdate(x, y, z);
		}
	}
	
	public final void onNeighborChanged(World world, int x, int y, int z, int tile) {
		if (tile == 0) {
			if ((world.getTile(x, y - 1, z) == 0) || ((world.getTileData(x, y - 1, z) & 1) != 0)) {
				world.queueTileUpdate(x, y, z);
			}
		}
	}
	
	public final void onScheduledUpdate(World world, int x, int y, int z) {
		world.addEntity(new SettlingBlock(world, this, x, y, z));
		world.setTile(x, y, z, 0);
	}
	
	public final long getTickRate() {
		return 4L;
	}
}
