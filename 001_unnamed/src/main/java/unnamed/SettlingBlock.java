package unnamed;

public class SettlingBlock extends FallingBlockEntity {

	public SettlingBlock(World level, Block blockType, float X, float Y, float Z) {
		super(level, blockType, X, Y, Z);
	}
	
	public SettlingBlock(World level) {
		super(level);
	}
	
	public final void onLand() {
		int x, y, z;

		// find a suitable block to settle on
		x = (int) Math.floor((this.x + this.width / 2)) + 1;
		z = (int) Math.floor((this.z + this.depth / 2)) + 1 ;
		y = (int) Math.floor((this.y + this.height / 2)) + 1;

		// if the tile below is climbable (other than SLOT_6), don't change any tile
		int tile = this.level.getTile(x, y - 1, z);

		if (Block.blocks[tile] != null
				&& Block.blocks[tile].isClimbable() && tile != Block.SLOT_6.id) {
			// Returns without placing or removing, so the entity stays and onLand runs again on
			// later ticks.
			return ;
		}//endif
		
		// move up past tiles that have a collision box
		for (; (tile = this.level.getTile(x, y, z)) != 0
				&& Block.blocks[tile] != null
				&& Block.blocks[tile].getCollisionBox(x, y, z) != null; y++) {

			if (Block.blocks[tile] != null
					&& Block.blocks[tile].isClimbable()) {
				return;
			}// endif
		}// endfor

		this.level.setTile(x, y, z, this.blockType.id);

		remove();

	}
}
