/*
 * Resting form of a liquid, one id above its flowing form. Ticks and scheduled updates do nothing.
 * Any neighbour change not caused by tile 16 turns it back into id - 1 and queues that tile to
 * spread.
 */
package unnamed;

public final class StillLiquidBlock extends FlowingLiquidBlock {

	public StillLiquidBlock(int id, int flowRange, byte lightOpacity) {
		// Sets bit 4 of the opacity, so water's 1 becomes 5 and lava's 3 becomes 7.
		super(id, flowRange, (byte) (lightOpacity | 4));
		this.setSolid(false);
	}

	public final void onAdded(World world, int x, int y, int z) {
		System.out.println("Not flowing! (This should not have been called!!!)");
	}

	public final void onTick(World world, int x, int y, int z) {
	}

	public final void onNeighborChanged(World world, int x, int y, int z, int tile) {
		if (tile != Block.LEAVES.id) {
			world.setTileRaw(x, y, z, id - 1);
			((FlowingLiquidBlock) Block.blocks[id - 1]).flowTo(world, x, y, z);
		}
	}
	
	public final void onScheduledUpdate(World world, int x, int y, int z) {	}
}
