/*
 * When canDislodge is set and a neighbouring cell holds a different nonzero block with a collision
 * box, this tile clears that cell and spawns a SettlingBlock for it.
 */
package unnamed;

import com.vallabex.game.VallaBexServer;

public final class LauncherTile extends Block {

	public LauncherTile() {
		super(30);
	}

	@Override
	public final void onNeighborChangedFull(World level, int x, int y, int z, int fromX, int fromY, int fromZ, int block) {
		if (VallaBexServer.canDislodge && block != 0 && blocks[block] != null && block != this.id
				&& blocks[block].getCollisionBox(fromX, fromY, fromZ) != null && level.getTile(fromX, fromY, fromZ) != 0) {
			level.setTile(fromX, fromY, fromZ, 0);
			level.addEntity(new SettlingBlock(level, blocks[block], fromX, fromY, fromZ));
		}
	}
}
