/*
 * Wandering mob that each tick applies gravity, jumps at random when on the ground, turns its
 * pitch by a random-walk turn speed, and pushes itself along that heading.
 */
package unnamed;

import com.vallabex.game.physics.AABB;

public class Wanderer extends Entity {

	private float turnSpeed;
	
	public Wanderer(World level) {
		super(level);
		height = 1.8f;
		boundingBox = new AABB(x, y, z, x+width, y+height, z+depth);
		pitch = random.nextInt(360);

	}//end
	
	public final void tick() {
		super.tick();
		
		if (y<-512) super.remove();

		
		if (onGround) {
			velY = 0; velZ = 0; velX = 0;
		} else {
		velX = (float) (velX / 1.2); velZ = (float) (velZ / 1.2);
	}
		
		velY -= 0.08F;
		if (velY < -1.5F) velY = -1.5F;
		
		
		float s = 0.35f;
		if (random.nextInt(10)==0 && onGround) {
				velY += 0.5F;
		}		
		

		
		
		// Each tick adds a random step between -1 and 1 to turnSpeed, clamped to the range -10 to
		// 10.
		turnSpeed += (float)(random.nextInt(101) - 50) / 50;
		turnSpeed = Math.min(10.0F, Math.max(-10.0F, turnSpeed));
		
		pitch+= turnSpeed;
		
		// Thrust in the air is 0.04375, one eighth of the ground value of 0.35.
		if (!onGround) s = 0.04375F;
		velX += (float)TrigTables.sin(pitch) * s;
		velZ += (float)(-TrigTables.cos(pitch)) * s;
		
		move(velX, velY, velZ);	
		
	}//end


}//end
