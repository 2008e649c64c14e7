/*
 * Entity carrying a block type that falls under gravity each tick, calling onLand when it is on
 * the ground or below y -5, and removing itself below y -512.
 */
package unnamed;

import com.vallabex.game.physics.AABB;

public class FallingBlockEntity extends Entity {

	Block blockType;

	public FallingBlockEntity(World level, Block blockType, float X, float Y, float Z) {
		super(level);

		this.width = 0.5f;
		this.depth = this.width;
		this.height = 0.8f;
		AABB cbb = blockType.getCollisionBox((int) X, (int) Y, (int) Z);
		this.boundingBox = cbb.grow(-0.25f, -0.1f, -0.25f);

		setPosition(X + 0.25f - 1f, Y - 1f + 0.01f, Z + 0.25f - 1);

		this.blockType = blockType;

	}

	public FallingBlockEntity(World level) {
		super(level);
	}

	public void onLand() {
		// overridden by subclasses

	}//end


	public void tick() {

		super.tick();

		if (this.y < -5)
			onLand();
		
		if (this.y < -512)
			remove();

		if (this.onGround) {
			onLand();
			velX = 0;
			velZ = 0;

		} //end

		
		// Gravity adds -0.08 per tick, capped at -1.5; from rest the cap is reached on the 19th
		// tick, since 19 × 0.08 = 1.52.
		velY -= 0.08f;
		if (velY < -1.5f)
			velY = -1.5f;
		move(velX, velY, velZ);

	}

	public void saveState(CompoundTag tag) {
		tag.putInt("id", blockType.id);
	}//end
	
	public boolean loadState(CompoundTag tag) {
		// If Block.blocks has no entry for the stored id, the entity removes itself and loadState
		// returns false.
		blockType = Block.blocks[tag.getInt("id", 0)];
		if (blockType==null) {
			remove();
			return false;
		}// endif
		
		AABB cbb = blockType.getCollisionBox((int) x, (int) y, (int) z);
		this.boundingBox = cbb.grow(-0.25f, -0.1f, -0.25f);
		this.setPosition(x, y, z);
		return true;
	}// end
}
