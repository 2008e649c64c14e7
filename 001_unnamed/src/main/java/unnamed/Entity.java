package unnamed;

import com.vallabex.game.VallaBexServer;
import com.vallabex.game.net.packet.Packet6EntityPosition;
import com.vallabex.game.physics.AABB;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * Base for level entities. A subclass that changes width, height or depth must rebuild
 * boundingBox, because the constructor builds it from the default size.
 */
public abstract class Entity {

	/** Position of the entity. */
	public float x, y, z;
	/** The entity's X, Y and Z velocity */
	public float velX, velY, velZ;
	/** The entity's yaw. */
	public float yaw;
	/** The entity's pitch. */
	public float pitch;
	/** The entity's bounding box. */
	public AABB boundingBox;

	/** The entity is standing on a solid block. */
	public boolean onGround = false;
	/** The level the entity is in. */
	public World level;

	public float width, height, depth;

	/** The entity ID */
	public int entityId;

	Random random;

	public Entity(World level) {
		random = new Random();

		this.level = level;
		entityId = level.nextId();
		height = 1F;
		width = 0.6F;
		depth = 0.6F;
		// Built at the origin, since x, y and z are still 0 here; respawn or setPosition moves it.
		boundingBox = new AABB(x, y, z, x + width, y + height,
				z + depth);

	}

	/**
	 * Return the tile data at the entity's head; if its lowest bit is clear,
	 * the tile data above the entity is returned instead
	 */
	public final byte getOpenness() {
		int openness;
		int blockBottomX, blockBottomY, blockBottomZ;

		// read the tile data at the entity's head
		openness = level.getTileData((int) Math.ceil(x + 0.6f),
				(int) Math.floor(y + 1f), (int) Math.ceil(z + 0.6f));

		if ((openness & 0x1) == 0) {
			blockBottomX = (int) Math.ceil(this.x + 0.6f);
			// Probes the tile two blocks above the top of the entity.
			blockBottomY = (int) Math.floor(this.y + this.height + 2);
			blockBottomZ = (int) Math.ceil(this.z + 0.6f);

			// offset used when reading the tile above the entity
			float resetOffset = 0.1f;

			int nextTile = this.level.getTile(blockBottomX, blockBottomY,
					blockBottomZ);

			if (Block.blocks[nextTile] != null
					&& Block.blocks[nextTile].getCollisionBox(blockBottomX,
							blockBottomY, blockBottomZ) != null) {
				// the tile there has a collision box, so no offset
				resetOffset = 0;
			}// endif

			// read the tile data above the entity, shifted by the offset
			openness = this.level.getTileData(blockBottomX, (int) Math
					.floor(this.y + this.height + 1f + resetOffset),
					blockBottomZ);

		}// endif

		// Only the low 8 bits of the tile data survive the cast.
		return (byte) openness;
	}

	/**
	 * Set the position and move the bounding box along with it.
	 */
	private void setPositionRaw(float x2, float y2, float z2) {

		x = x2;
		y = y2;
		z = z2;

		boundingBox.moveTo(x2, y2, z2);
	}

	public final void setPosition(float x2, float y2, float z2) {

		x = x2;
		y = y2;
		z = z2;

		/**
		 * Update the bounding box to reflect the new position of the entity
		 */
		this.boundingBox.moveTo(x2, y2, z2);
	}

	/**
	 * x is drawn from 0 to width-2 and z from 0 to length-2, and the entity is dropped from 32
	 * blocks above the level height.
	 */
	public void respawn() {
		setPositionRaw(random.nextInt(level.width - 1), level.height + 32,
				random.nextInt(level.length - 1));
	}

	public void tick() {
	}

	public void remove() {
		level.removeEntity(this);
	}

	public final void move(float xa, float ya, float za) {

		boolean movedSignificantly;
		movedSignificantly = false;
		// Counts only when both x and y are nonzero; vertical motion is added after the loop.
		if (xa != 0 && ya != 0)
			movedSignificantly = true;

		onGround = false;

		float _xa = xa;
		float _ya = ya;
		float _za = za;

		// The step count is twice the largest axis distance rounded up. For example, xa 1.3 gives
		// ceil 2, so 4 steps of 0.325 each. With all three at zero the count is 0, the loop never
		// runs and the NaN step is never applied.
		float maximumDistance = (float) Math.ceil(Math.max(Math.abs(xa),
				Math.max(Math.abs(ya), Math.abs(za)))) * 2f;

		_xa /= maximumDistance;
		_ya /= maximumDistance;
		_za /= maximumDistance;

		float howFarTravelledX = 0f;
		float howFarTravelledY = 0f;
		float howFarTravelledZ = 0f;

		// Velocity is rebuilt from the steps actually taken, so after move it holds the distance
		// covered, and blocked axes drop out.
		velZ = 0f;
		velY = 0f;
		velX = 0f;

		for (int i = 0; i < maximumDistance; i++) {

			/**
			 * collision boxes of the tiles around this entity
			 */
			ArrayList aABBs = level
					.getCubes(this.boundingBox, 2);
			AABB b;

			boolean xDominant = Math.max(Math.abs(_xa), Math.abs(_za)) == Math
					.abs(_xa);

			for (Iterator it = aABBs.iterator(); it.hasNext();) {
				b = (AABB) it.next();
				if (b != null) {

					/**
					 * Get the tile that we're testing to see if we can move the
					 * entity through during the axis tests
					 */
					Block testTile = Block.blocks[level
							.getTile((int) Math.ceil(b.x1), (int) Math
									.ceil(b.y1), (int) Math.ceil(b.z1))];
					// Flags passed to onEntityCollision: 4 or 8 for an x hit with xa <= 0 or > 0,
					// 16 or 32 for a z hit likewise, 0x01 on landing and 0x02 on hitting a box
					// above.
					byte collisionFlags = 0;

					/**
					 * test intersection in xaxis, then move the box up by an
					 * additional 0.5 blocks in the y axis
					 */
					this.boundingBox.moveTo(x + _xa, y, z);
					if (b.collides(this.boundingBox)) {
						boundingBox.moveTo(x + _xa, y + 0.5f, z);
						// Only the dominant horizontal axis is snapped against the box; the other
						// axis is just stopped.
						if (xDominant) {
							if (xa <= 0) {

								collisionFlags = 4;
								if (testTile != null
										&& testTile.isClimbable() == false) {
									if (level.isEmpty(b.x1 + 1, b.y1, b.z1)) {

										x = (float) b.x1 + 0.01f;

									}// endif
								}// endif

							} else {

								collisionFlags = 8;

								if (testTile != null
										&& testTile.isClimbable() == false) {
									if (level.isEmpty(b.x1 - 1, b.y1, b.z1)) {

										this.x = (float) b.x0 - width - 0.01f;

									}// endif
								}
							}// endif
						}// endif

						_xa = 0;
					}

					/**
					 * test intersection in zaxis, then move the box up by an
					 * additional 0.5 blocks in the y axis
					 */
					this.boundingBox.moveTo(x, y, z + _za);
					if (b.collides(this.boundingBox)) {
						boundingBox.moveTo(x, y + 0.5f, z + _za);
						if (xDominant == false) {
							if (za <= 0) {

								collisionFlags = 16;

								if (testTile != null
										&& testTile.isClimbable() == false) {
									if (level.isEmpty(b.x1, b.y1, b.z1 + 1)) {

										z = (float) b.z1 + 0.01f;

									}// endif
								}// endif
							} else {

								collisionFlags = 32;

								if (testTile != null
										&& testTile.isClimbable() == false) {
									if (level.isEmpty(b.x1, b.y1, b.z1 - 1)) {

										z = (float) b.z0 - depth - 0.01f;

									}// endif
								}// endif
							}
						}// endif

						_za = 0;
					}// endif

					/**
					 * set the position along the yaxis of the AABB of this
					 * entity, plus the _ya floats worth
					 */
					this.boundingBox.moveTo(x, y + _ya, z);
					if (b.collides(this.boundingBox)) {
						boundingBox.moveTo(x + _xa, y, z + _za);

						if (b.collides(this.boundingBox) == false
								|| testTile != null && testTile.isClimbable()) {

							// Landing needs zero or downward ya and free room just above the box.
							// Otherwise the entity is placed under the box if that spot is free.
							if (ya <= 0
									&& level.isFree(boundingBox.moveRet(x,
											(float) b.y1 + 0.01f, z))) {
								onGround = true;
								y = (float) b.y1 + 0.005f;
								collisionFlags |= 0x01;
							} else if (level.isFree(boundingBox.moveRet(x,
									(float) b.y0 - height - 0.1f, z))) {

								y = (float) b.y0 - height - 0.1f;
								collisionFlags |= 0x02;

							}
						}// endif

						_ya = 0;
					}

					if (_xa == 0 && howFarTravelledX == 0) {
						velX = 0;
					}
					if (_ya == 0 && howFarTravelledY == 0) {
						velY = 0;
					}
					if (_za == 0 && howFarTravelledZ == 0) {
						velZ = 0;
					}

					if (collisionFlags != 0 && testTile != null) {
						testTile.onEntityCollision(level, (int) b.x1,
								(int) b.y1, (int) b.z1, this, collisionFlags);

						// A velocity the collision callback set on a blocked axis is remembered,
						// so later boxes in this step do not reset it to zero.
						if (_xa == 0 && velX != 0)
							howFarTravelledX = velX;
						if (_ya == 0 && velY != 0)
							howFarTravelledY = velY;
						if (_za == 0 && velZ != 0)
							howFarTravelledZ = velZ;
					}// endif
				}// endif
			}// endfor

			velX += _xa;
			velY += _ya;
			velZ += _za;

			this.setPositionRaw(x += _xa, y += _ya, z += _za);
		}// endfor

		movedSignificantly |= velY != 0f;

		// Position is broadcast every 30 ticks, or on every even tick while moving significantly.
		if ((VallaBexServer.getTickCount() % 30l) == 0
				|| (movedSignificantly && (VallaBexServer.getTickCount() % 2) == 0l)) {
			VallaBexServer.broadcastToLevel(
					new Packet6EntityPosition(entityId, x, y, z, yaw, pitch),
					null, level);
		}// endif

	}// end

	public void saveState(CompoundTag tag) {

	}// end

	public boolean loadState(CompoundTag tag) {
		return true;
	}// end
}
