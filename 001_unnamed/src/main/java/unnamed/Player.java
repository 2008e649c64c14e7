/*
 * Player entity that respawns at a random spot, fills a nine-tool hotbar with copies of the first
 * nine BlockRegistry drops, and registers itself as the level's player.
 */
package unnamed;

import com.vallabex.game.physics.AABB;

public final class Player extends Entity {

	public Tool[] inventory;
	public Tool[] hotbar;
	public int selectedSlot;

	public Player(World level) {
		super(level);

		new Placeholder((byte) 0);

		inventory = new Tool[72];
		hotbar = new Tool[9];
		selectedSlot = 0;

		super.respawn();

		this.height = 1.8f;

		this.boundingBox = new AABB(x, y, z,
				x + width, y + height, z + depth);
		
		inventory = null;
		
		for (int k = 0; k < 9; ++k) {
			hotbar[k] = ((Tool) BlockRegistry.blockDrops
					.get(k)).copy();
		}// endfor

		level.player = this;

	}

	public final void respawn() {
		super.respawn();
	}
}
