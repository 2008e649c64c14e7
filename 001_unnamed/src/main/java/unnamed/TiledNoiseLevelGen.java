/*
 * Generates terrain from four byte noise maps drawn from the level's random. The maps are a height
 * map, a ridge map that caps it, a water map that negates it, and a detail map that sets stone
 * depth. Each column's surface sits around half the level height. That surface is stored in
 * heights as the grass layer and passed to the sediment and plant passes. The class overrides
 * carveCaverns with a random walk of spheres, which runs before the ore, liquid, sediment and
 * plant passes.
 */
package unnamed;

import com.vallabex.game.level.gen.GenProperties;

public final class TiledNoiseLevelGen extends TerrainGenerator {
	
	public TiledNoiseLevelGen(World level, LogSink progress, GenProperties properties) {
		super(level, progress, properties);
	}

	
	/***
	 * Worldgen
	 */
	
	@Override
	public final void generate() {
		this.progress.printLine("Generating Level...");
		this.progress.setStage("Raising...");
		// Progress bases 0 and 50 make each pair of maps report 0..50, then 50..100.
		byte[] heightNoise = this.noiseMap(8, 0);
		byte[] ridgeNoise = this.noiseMap(6, 50);
		this.progress.setStage("Cracking...");
		this.progress.printProgress(0);
		byte[] waterNoise = this.noiseMap(8, 0);
		byte[] detail = noiseMap(8, 50);

	    short[] heights = new short[this.level.length * this.level.width];
	    this.progress.printProgress(0);
	    this.progress.setStage("Tiling...");
	    for (int y = 0; y < this.level.height; y++)
	      for (int z = 0; z < this.level.length; z++)
	        for (int x = 0; x < this.level.width; x++) {
	          // Reports the share of cells filled so far, in the y-major order the loops follow.
	          this.progress.printProgress((int)((float)(x + this.level.width * (z + this.level.length * y)) / (this.level.height * this.level.width * this.level.length) * 100.0F));
	          int id = 0;
	          // Column height is the smaller of heightNoise / 4 and ridgeNoise / 10: 40 / 4 = 10
	          // against 70 / 10 = 7 gives 7.
	          int depth = heightNoise[(x + this.level.width * z)] / 4;
	          int blockHeight = depth;
	          depth = ridgeNoise[(x + this.level.width * z)] / 10;
	          if (blockHeight > depth) blockHeight = depth;
	          // Where water noise is below 32, the height is negated, so -7 with a level height of
	          // 64 gives a threshold of 32 - 7 = 25.
	          if (waterNoise[(x + this.level.width * z)] < 32)
	            blockHeight = -blockHeight;
	          int threshold = blockHeight + this.level.height / 2;
	          // Thresholds above the top wrap down by the level height. Negative ones fall back to
	          // an eighth of the height noise plus mid-height, with a minimum of 1.
	          if (threshold > this.level.height - 1)
	            threshold -= this.level.height;
	          if (threshold < 0)
	            threshold = Math.max(1, heightNoise[(x + this.level.width * z)] / 8 + this.level.height / 2);
	          // This value depends only on x and z, so every y pass writes the same number: the y
	          // of the grass layer.
	          heights[(x + this.level.width * z)] = (short)(threshold - 1);

	          // With detail 0 and threshold 42, the depth is |64 / 8| = 8, so STONE fills y <
	          // 32, dirt 32..40 and grass 41; everything above is 0.
	          if (y < threshold - Math.abs((detail[(x + this.level.width * z)] + 64) / 8) - 2) id = Block.STONE.id; else if (
	            y < Math.max(2, threshold - 1)) id = Block.DIRT.id; else if (
	            y < Math.max(1, threshold))
	            id = Block.GRASS.id;
	          this.level.tiles[(x + this.level.width * (z + this.level.length * y))] = ((byte)id);
	        }
	    System.gc();


	    if (this.properties.hasCaves.getValue()) { 
	    	this.progress.printProgress(100); 
	    	this.progress.setStage("Carving...");
	    	// The cavern count is fixed at 64 here, whatever the level's area.
	    	this.carveCaverns(64); 
	    	this.progress.printProgress(100); }
	    
	    if (this.properties.hasOres.getValue()) {
	    	this.progress.setStage("Oreing...");
	    	this.carveWorms(this.level.width * this.level.length / 32, Block.COMMON_ORE.id);
	    	this.carveWorms(this.level.width * this.level.length / 64, Block.UNCOMMON_ORE.id);
	    	this.carveWorms(this.level.width * this.level.length / 128, Block.RARE_ORE.id);
	    	this.progress.printProgress(100);
	    }
	    
	    if (this.properties.hasLiquids.getValue()) {
	    	this.progress.setStage("Drowning...");
	    	this.progress.printProgress(0);
	    	this.floodFillWater();
	    	this.progress.printProgress(100);
	    	this.progress.setStage("Erupting...");
	    	this.progress.printProgress(0);
	    	this.floodFillLava();
	    	this.progress.printProgress(100);
	    }
	    if (this.properties.hasSediment.getValue()) {
	    	this.progress.setStage("Sedimenting...");
	    	this.progress.printProgress(0);
	    	this.shapeStrata(heights, this.generateNoiseMap(8));
	    }
	    
	    if (this.properties.hasPlants.getValue()) {
	    	this.progress.setStage("Lumbering...");
	    	this.progress.printProgress(0);
	    	this.decorateSurface(heights, this.generateNoiseMap(8));
	    	this.progress.printProgress(100);
	    }
	}
	
	private byte[] noiseMap(int octaves, int progressBase) {
		OctavePerlinNoise noise0 = new OctavePerlinNoise(octaves, level.random);
		byte[] map = new byte[level.width * level.length];

		// x walks the length and y walks the width, so i equals y + width * x, the same layout
		// generate reads. The byte cast keeps only the low 8 bits of each sample.
		for (int x = 0, i=0; x < level.length; x++) {
			for (int y = 0; y < level.width; y++, i++) {
				map[i] = (byte) noise0.noise(y, x);
				progress.printProgress(progressBase + (int) ((i / (float) (level.length * level.width)) * 50));
			}
		}

		return map;
	}

	
	/***
	 * Carver
	 */

	@Override
	protected final void carveCaverns(int iterations) {
		for (int i = 0; i < iterations; i++) {
			progress.printProgress((int) ((i / (float) iterations) * 100) );

			// Each walker runs 150..299 steps from a random cell. It starts with velocity
			// components in -1..1 and a radius of 3.
			int walkSteps = level.random.nextInt(150) + 150;
			float currentX = level.random.nextInt(level.width);
			float currentY = level.random.nextInt(level.height);
			float currentZ = level.random.nextInt(level.length);
			int velX = level.random.nextInt(3) - 1;
			int velY = level.random.nextInt(3) - 1;
			int velZ = level.random.nextInt(3) - 1;

			byte currentRadius = 3;

			while (walkSteps > 0) {
				walkSteps--;

				// Moves in unit steps along the largest component. Velocity (2, -1, 0) gives a
				// step of (1, -0.5, 0) taken twice, with a sphere carved after each step. A zero
				// velocity carves nothing on that step.
				float maxPos = Math.max(Math.abs(velX), Math.max(Math.abs(velY), Math.abs(velZ)));
				
				if (maxPos != 0.0f) {
					float normalizedVelX = velX / maxPos;
					float normalizedVelY = velY / maxPos;
					float normalizedVelZ = velZ / maxPos;

					for (int step = 0; step < maxPos; step++) {
						currentX += normalizedVelX;
						currentY += normalizedVelY;
						currentZ += normalizedVelZ;

						carveSphere((int) currentX, (int) currentY, (int) currentZ, currentRadius);
					}
				}

				// Each axis drifts by -2..2, but a drift of exactly 0 reverses that axis instead.
				// Afterwards y is clamped to ±3, and x and z to ±5.
				float divergenceX = level.random.nextInt(5) - 2;
				float divergenceY = level.random.nextInt(5) - 2;
				float divergenceZ = level.random.nextInt(5) - 2;

				velX += divergenceX;
				velY += divergenceY;
				velZ += divergenceZ;

				if (divergenceX == 0) {
					velX = -velX;
				}
				
				if (divergenceY == 0) {
					velY = -velY;
				}
				
				if (divergenceZ == 0) {
					velZ = -velZ;
				}

				velX = (int) (Math.max(-5, Math.min(5, velX)));
				velY = (int) (Math.max(-3, Math.min(3, velY)));
				velZ = (int) (Math.max(-5, Math.min(5, velZ)));

				// The radius drifts by -1..1 and is kept within 1..4.
				currentRadius += level.random.nextInt(3) - 1;

				if (currentRadius <= 0) {
					currentRadius = 1;
				} else if (currentRadius > 4 ) {
					currentRadius = 4;
				}
			}
		}
	}

	/**
	 * Only STONE becomes air. Bounds keep off the bottom layer and the last two x and z cells;
	 * the strict distance test drops the lower cell at exactly radius that the loop includes.
	 */
	private void carveSphere(int cx, int cy, int cz, int radius) {
		for (int y = Math.max(cy - radius, 1); y < Math.min(cy + radius, level.height - 1); y++) {
			for (int z = Math.max(cz - radius, 1); z < Math.min(cz + radius, level.length - 2); z++) {
				for (int x = Math.max(cx - radius, 1); x < Math.min(cx + radius, level.width - 2); x++) {
					if (isWithinRadius(cx, cy, cz, x, y, z, radius) && level.tiles[x + level.width * (z + level.length * y)] == Block.STONE.id) {
						level.tiles[x + level.width * (z + level.length * y)] = 0;
					}
				}
			}
		}
	}

	@Override
	protected final boolean isWithinRadius(int x, int y, int z, int kx, int ky, int kz, int radius) {
		// The comparison is strict: offset (2, 1, 0) is about 2.24, inside radius 3, while (3, 0,
		// 0) is exactly 3 and lies outside.
		double distance = Math.sqrt(((x - kx) * (x - kx)) + ((y - ky) * (y - ky)) + ((z - kz) * (z - kz)));

		if (distance < radius) {
			return true;
		}

		return false;
	}
}
