/*
 * Leaf tile, id 16, whose effects reach a 5 by 5 by 5 cube centred on itself. On tick it clears
 * every tile there whose data has bit 1 set and removes all PrimedTnt entities from the world. On
 * removal it notifies each cube position with tile 0. Liquid flow uses hasNearbyLeaves to refuse
 * cells within two tiles of a leaf.
 */
package unnamed;

import java.util.Iterator;

public final class LeafBlock extends Block {
	public LeafBlock() {
		super(16);
	}

	public final void onTick(World world, int x, int y, int z) {
		for (int ry = y - 2; ry <= y + 2; ++ry) {
			for (int rz = z - 2; rz <= z + 2; ++rz) {
				for (int rx = x - 2; rx <= x + 2; ++rx) {
					if ((world.getTileData(rx, ry, rz) & 1) != 0) {
						world.setTile(rx, ry, rz, 0);
					}
				}
			}
		}
		Iterator iterator = world.entities.iterator();
		while (iterator.hasNext()) {
			Entity entity;
			if ((entity = (Entity) iterator.next()) instanceof PrimedTnt) {
				((Iterator) iterator).remove();
				entity.remove();
			}
		}
	}
	
	public final void onBlockRemoved(World world, int x, int y, int z) {
		for (int ry = y - 2; ry <= y + 2; ++ry) {
			for (int rz = z - 2; rz <= z + 2; ++rz) {
				for (int rx = x - 2; rx <= x + 2; ++rx) {
					world.notifyNeighbors(rx, ry, rz, 0);
				}
			}
		}
	}
	
	public static boolean hasNearbyLeaves(World world, int x, int y, int z) {
		for (int ry = y - 2; ry <= y + 2; ++ry) {
			for (int rz = z - 2; rz <= z + 2; ++rz) {
				for (int rx = x - 2; rx <= x + 2; ++rx) {
					if (world.getTile(rx, ry, rz) == Block.LEAVES.id) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
