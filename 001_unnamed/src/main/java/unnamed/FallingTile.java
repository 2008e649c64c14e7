/*
 * Solid tile that clears its own cell and spawns a PrimedTnt entity there in three cases, each
 * gated by a static server flag: when added next to a cell whose data has bits 1 and 2 set, when
 * something falls on it, or when it is used.
 */
package unnamed;

import com.vallabex.game.VallaBexServer;

public final class FallingTile extends Block {

	private int fallDelay = 100;
	
	
	public FallingTile() {
		super(22);
		
		this.setSolid(true);
	}
	
	@Override
	public final void onAdded(World level, int x, int y, int z) {
		if (!VallaBexServer.canExplode)
			return;

		for (int dy = y - 1; dy <= y + 1; dy++) {
			for (int dz = z - 1; dz <= z + 1; dz++) {
				for (int dx = x - 1; dx <= x + 1; dx++) {
					// A cell counts only if both bit 1 and bit 2 of its tile data are set, and the
					// first match ends the scan.
					if ((level.getTileData(dx, dy, dz) & 1) == 0 || (level.getTileData(dx, dy, dz) & 2) == 0)
						continue;
						
					level.addEntity(new PrimedTnt(level, this, x, y, z, this.fallDelay));
					level.setTile(x, y, z, 0);
					return;
				}
			}
		}
	}
	
	@Override
	public final void onFallenOn(World level, int x, int y, int z, float fallDistance) {
		if (!VallaBexServer.canChainExplode)
			return;

		level.random.nextFloat();
		{
			// The fuse scales with fall height, so a fallDistance of 2.5 gives ceil(25.0) = 25.
			level.addEntity(new PrimedTnt(level, this, x, y, z, (int) Math.ceil(10.0f * (float) fallDistance)));
			level.setTile(x, y, z, 0);
			return;
		}
	}
	
	@Override
	public final void onUsed(World level, Player player, int x, int y, int z) {
		super.onUsed(level, player, x, y, z);

		if (!VallaBexServer.canExplode)
			return;

		level.random.nextFloat();
		{
			level.addEntity(new PrimedTnt(level, this, x, y, z, 100));
			level.setTile(x, y, z, 0);
			return;
		}
	}
}
