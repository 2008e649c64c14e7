/*
 * Climbable tile. On collision it clears onGround and sets one velocity axis to 0.5 in magnitude:
 * direction 2 gives velZ -0.5, 3 gives velZ +0.5, 5 gives velX -0.5, and any other value gives
 * velX +0.5.
 */
package unnamed;

public final class PushTile extends Block {

	private float strength;
	private int direction;
	
	public PushTile(int id, int dir) {
		super(id);
		
		this.strength = 0.5f;
		this.direction = dir;
	}
	
	@Override
	public final boolean isClimbable() {
		return true;
	}
	
	@Override
	public final void onEntityCollision(World world, int x, int y, int z, Entity entity, int meta) {
		entity.onGround = false;
		
        switch (this.direction) {
        case 2: {
        	entity.velZ = -this.strength;
        	break;
        }
        case 3: {
        	entity.velZ = this.strength;
        	break;
        }
        default: {
        	entity.velX = this.strength;
        	break;
        }
        case 5: {
        	entity.velX = -this.strength;
        	break;
        }
        }
	}
}
