/*
 * Climbable tile, id 6, that launches colliding entities according to their data value. Data
 * exactly 1 pushes up and exactly 2 pushes down, while bits 4, 8, 16 and 32 push along +x, -x, +z
 * and -z with a small lift. Each push needs the target cell to be empty, and the first matching
 * case wins.
 */
package unnamed;

public final class VineBlock extends Block {

	private float pushSpeed = 2.0F;
	
	public VineBlock() {
		super(6);
	}

	public final boolean isClimbable() {return true;}
	
	public final void onEntityCollision(World world, int x, int y, int z, Entity entity, int data) {
		world.random.nextFloat();
		// (data ^ 1) == 0 holds only for data 1, so data 5 skips both vertical cases and pushes
		// along +x if that cell is empty.
		if ((data & 1) != 0 && (data ^ 1) == 0 && world.isEmpty(x, y + 1, z)) {
			entity.onGround = false;
			entity.velY = this.pushSpeed;
			return;
		}
		if ((data & 2) != 0 && (data ^ 2) == 0 && world.isEmpty(x, y - 1, z)) {
			entity.onGround = false;
			entity.velY = -this.pushSpeed;
			return;
		}
		if ((data & 4) != 0 && world.isEmpty(x + 1, y, z)) {
			entity.onGround = false;
			entity.velY = 0.2F;
			entity.y += 0.1F;
			entity.velX = this.pushSpeed;
			return;
		}
		if ((data & 8) != 0 && world.isEmpty(x - 1, y, z)) {
			entity.onGround = false;
			entity.velY = 0.2F;
			entity.y += 0.1F;
			entity.velX = -this.pushSpeed;
			return;
		}
		if ((data & 16) != 0 && world.isEmpty(x, y, z + 1)) {
			entity.onGround = false;
			entity.velY = 0.2F;
			entity.y += 0.1F;
			entity.velZ = this.pushSpeed;
			return;
		}
		if ((data & 32) != 0 && world.isEmpty(x, y, z - 1)) {
			entity.onGround = false;
			entity.velY = 0.2F;
			entity.y += 0.1F;
			entity.velZ = -this.pushSpeed;
		}
	}
}
