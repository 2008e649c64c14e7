package unnamed;

import com.vallabex.game.physics.AABB;

public class ExplodingDebris extends Entity {

	private float lastVelX;
	private float lastVelY;
	private float lastVelZ;
	private int lifetime = 300;

	public ExplodingDebris(World level) {
		super(level);
		this.depth = 0.25f;
		this.height = 0.25f;
		this.width = 0.25f;
        // The box sits at the origin until setPosition or move places it.
        this.boundingBox = new AABB(0, 0, 0,
                        0 + width, 0 + height, 0 + depth);
		

	}//end

	public final void tick() {
		super.tick();

		// A new debris keeps the velocity it has on its first tick; a loaded one has it from
		// loadState.
		if (lifetime == 300) {
			lastVelX = velX;
			lastVelY = velY;
			lastVelZ = velZ;
		}

		lifetime--;
		
		// move() rewrites velocity to the distance covered, so being blocked on any axis changes
		// it and the next tick explodes.
		if (this.lastVelX != this.velX || this.lastVelY != this.velY
				|| this.lastVelZ != this.velZ) {
			explode();
		
		} else {
			// Without a change in velocity, the debris explodes once its 300-tick lifetime runs
			// out.
			if (lifetime<=0) explode();
			else move(this.velX, this.velY, this.velZ);
			
		}//endif

	}//end

	private void explode() {
		// Power 3 at tile coordinates, only when the low openness bit is clear; the entity is
		// removed either way.
		if ((getOpenness() & 0x01) == 0)
			level.explode(x + 1f, y + 1f, z + 1f, 3);
		remove();
	}// end

	public final void saveState(CompoundTag tag) {
		tag.putInt("to", lifetime);
		tag.putFloat("xdr", lastVelX);
		tag.putFloat("ydr", lastVelY);
		tag.putFloat("zdr", lastVelZ);

	}//end

	public final boolean loadState(CompoundTag tag) {
		lifetime = tag.getInt("to", 0);
		lastVelX = tag.getFloat("xdr", 0.0F);
		lastVelY = tag.getFloat("ydr", 0.0F);
		lastVelZ = tag.getFloat("zdr", 0.0F);

		// Velocity is restored equal to lastVel, so a freshly loaded entity does not explode on
		// its first tick.
		velX = lastVelX;
		velY = lastVelY;
		velZ = lastVelZ;

		setPosition(x,y,z);

		return true;
	}//end

}//end
