package unnamed;

import com.vallabex.game.physics.AABB;

public final class SupportedBlock extends Block {

	public SupportedBlock(int id) {
		super(id);
		// Sets the shared solidFlags entry, while isSolid() below still returns false; the two are
		// independent.
		setSolid(true);
	}

	/**
	 * Removes this tile (sets it to 0) unless it is exposed to the sky and the tile below is active.
	 */
	public final void onAdded(World world, int x, int y, int z) {
		if ((!world.isExposedToSky(x, y, z)) || (!world.isTileActive(x, y - 1, z))) {
			world.setTile(x, y, z, 0);
		}
	}

	public final boolean isSolid() {
		return false;
	}
	public final boolean isFullCube() {
		return false;
	}
	public final AABB getCollisionBox(int x, int y, int z) {
		return null;
	}
}
