/*
 * Non-solid, climbable tile. On collision it scans up the column for a blocking tile. If it finds
 * none and bit 2 of meta is set, it clears onGround and moves the entity to y, or to y + 2 when
 * BLOCK_54 sits two cells above.
 */
package unnamed;

public final class FluidTile extends SimpleBlock {

	public FluidTile() {
		super(7);
	}
	
	@Override
	public final boolean isSolid() {
		return false;
	}
	
	@Override
	public final void onEntityCollision(World level, int x, int y, int z, Entity entity, int meta) {

		int surfaceTile = 0;
		int gap = 0;
		boolean blockedAbove = false;

		// Scan upward for a blocking tile, giving up after two open cells
		for (int cy = y; cy < level.height; cy++) {
		
			surfaceTile = level.getTile(x, cy + 1, z);
			
			// Air cells, or cells with data bit 1 set, count as open and add to the gap. A nonzero
			// tile with bit 1 clear resets the gap.
			if (surfaceTile != 0 && (level.getTileData(x, cy + 1, z) & 1) == 0) {
				gap = 0;

				if (surfaceTile == this.id || surfaceTile == BLOCK_6.id || surfaceTile == BLOCK_54.id
						|| level.getTile(x, cy + 2, z) == BLOCK_54.id) {
					continue;
				}
				
				blockedAbove = true;
				break;
			}
			gap++;
			if (gap >= 2) {
				break;
			}
		}

		if (!blockedAbove && (meta & 2) != 0) {
			entity.onGround = false;
			entity.y = y;

			if (level.getTile(x, y + 2, z) == BLOCK_54.id) {
				entity.y = y + 2;
			}
		}
	}
	
	@Override
	public final boolean isClimbable() {
		return true;
	}
	
}
