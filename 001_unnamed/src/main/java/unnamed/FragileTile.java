/*
 * Solid tile that turns into DIRT on placement unless isExposedToSky reports true.
 */
package unnamed;

public final class FragileTile extends Block {
	public FragileTile() {
		super(2);
		this.setSolid(true);
	}
	
	@Override
	public final void onAdded(World level, int x, int y, int z) {
		if (!level.isExposedToSky(x, y, z)) {
			level.setTileRaw(x, y, z, Block.DIRT.id);
		}
	}
}
