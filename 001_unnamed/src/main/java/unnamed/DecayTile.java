/*
 * Solid tile that, when added where isExposedToSky reports true, turns into GRASS through
 * setTileRaw if any cell of the 3x3x3 cube around it already holds GRASS.
 */
package unnamed;

public final class DecayTile extends Block {
	
	protected DecayTile() {
		super(3);
		this.setSolid(true);
	}
	
	@Override
	public final void onAdded(World level, int x, int y, int z) {
		if (!level.isExposedToSky(x, y, z))
			return;

		for (int dy = y - 1; dy <= y + 1; dy++) {
			for (int dz = z - 1; dz <= z + 1; dz++) {
				for (int dx = x - 1; dx <= x + 1; dx++) {
					if (level.getTile(dx, dy, dz) == Block.GRASS.id) {
						level.setTileRaw(x, y, z, Block.GRASS.id);
						return;
					}
				}
			}
		}
	}
}
