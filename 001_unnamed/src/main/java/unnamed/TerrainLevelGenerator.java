/*
 * Builds a level in place in level.tiles, a flat byte array indexed x + y * width + z * width *
 * length with z as the vertical axis, and reports each stage to the progress sink. generate turns
 * layered noise into a floor height per column and stacks stone, dirt and grass under it. It then
 * calls carveCaverns, floodFillWater and floodFillLava, and finally lays sediment, trees and
 * plants using the saved floor heights. The two fills spread through floodFillTile, which sets one
 * tile and passes it on to propagateRegion.
 */
package unnamed;

import com.vallabex.game.level.gen.GenProperties;

public final class TerrainLevelGenerator extends TerrainGenerator {
	
	public TerrainLevelGenerator(World level, LogSink progress, GenProperties properties) {
		super(level, progress, properties);
	}

	@Override
	public final void generate() {
		progress.printLine("Generating Level...");

		progress.setStage("Raising...");

		progress.printProgress(0);
		// Each OctavePerlinNoise is built from level.random with its own octave count, and the
		// progress bar here only counts the constructions.
		OctavePerlinNoise highNoise = new OctavePerlinNoise(8, level.random);
		progress.printProgress(25);
		OctavePerlinNoise lowNoise = new OctavePerlinNoise(6, level.random);
		progress.printProgress(50);
		OctavePerlinNoise featureNoise = new OctavePerlinNoise(10, level.random);
		progress.printProgress(75);
		OctavePerlinNoise dirtNoise = new OctavePerlinNoise(8, level.random);
		progress.printProgress(100);

		progress.setStage("Cracking...");

		progress.printProgress(0);

		// floorMap keeps each column's surface height for the later stages, and noiseMap keeps the
		// dirtNoise values that set dirt thickness; both are indexed x + y * width.
		byte[] floorMap = new byte[level.width * level.length];
		byte[] noiseMap = new byte[level.width * level.length];

		for (int y = 0; y < level.length; y++) {
			for (int x = 0; x < level.width; x++) {
				progress.printProgress((int) (((float) (x + y * level.width) / (level.width * level.length)) * 100));

				byte highest = (byte) highNoise.noise(x, y);

				byte lowest = (byte) lowNoise.noise(x, y);

				byte featureMap = (byte) featureNoise.noise(x, y);

				// After these divisions highest spans -32..31 and lowest -12..12, so the low layer
				// only shows where highest dips below it. Example: 80 becomes 20, 50 becomes 5,
				// and noiseVal is 20.
				highest /= 4;
				lowest /= 10;

				int noiseVal = lowest;

				if (highest > lowest)
					noiseVal = highest;

				// Below -32 the floor takes the absolute high value. Below -64 both tests pass, so
				// the same amount is pushed down instead. Example: highest -12 and featureMap -70
				// give 12, then -12, which is 12 below waterLevel.
				if (featureMap < -32)
					noiseVal = Math.abs(highest);

				if (featureMap < -64)
					noiseVal = -noiseVal;

				// Heights are stored relative to waterLevel, so a noiseVal of 0 puts the floor
				// exactly at the water line; the sum is narrowed to byte when stored.
				noiseVal += waterLevel;

				floorMap[x + y * level.width] = (byte) noiseVal;
				noiseMap[x + y * level.width] = (byte) dirtNoise.noise(x, y);
			}
		}

		progress.setStage("Tiling...");

		progress.printProgress(0);

		for (int z = 0; z < level.height; z++) {
			for (int y = 0; y < level.length; y++) {
				for (int x = 0; x < level.width; x++) {
					progress.printProgress((int) (((float) (x + y * level.width + z * level.width * level.length)
							/ (level.height * level.width * level.length)) * 100));
					// type starts at 0, the empty tile, which every cell above the floor keeps.
					// Grass goes only at the floor height, and below waterLevel it is kept off the
					// outer ring of columns, which stay empty.
					byte type = 0;

					// The dirt layer is |(n + 32) / 8| + 2 thick, where n is the dirtNoise value. For
					// n = 8 that is 5 + 2 = 7 tiles; for n = -32 it is 2 tiles. Integer division
					// truncates toward zero.
					if (z < floorMap[x + y * level.width]
							- Math.abs((noiseMap[x + y * level.width] + 32) / 8) - 2)
						type = (byte) Block.STONE.id;
					else if (z < floorMap[x + y * level.width])
						type = (byte) Block.DIRT.id;
					else if (z == floorMap[x + y * level.width]
							&& (z >= waterLevel || x != 0 && y != 0 && x != level.width - 1 && y != level.length - 1))
						type = (byte) Block.GRASS.id;
					level.tiles[x + y * level.width + z * level.width * level.length] = type;
				}
			}
		}

		progress.printProgress(100);

		int noiseDepth;

		progress.setStage("Carving...");

		// Tunnels are cut into stone before any fluid is placed, so the fills can spread into open
		// caves under the water line.
		carveCaverns(64);

		progress.printProgress(100);

		progress.setStage("Drowning...");

		progress.printProgress(0);

		floodFillWater();

		progress.printProgress(100);

		progress.setStage("Erupting...");

		progress.printProgress(0);

		// Water runs first, so lava seeds only land in empty cells that water did not reach.
		floodFillLava();

		progress.printProgress(100);

		progress.setStage("Sedimenting...");

		progress.printProgress(0);

		byte[] sedimentNoise = generateNoise(10);

		for (int z = 0; z < level.length; ++z) {
			for (int x = 0; x < level.width; ++x) {
				progress.printProgress(
						(int) ((float) (x + z * level.width) / (float) (level.width * level.length)
								* 100.0F));
				// Here z walks the horizontal length axis and y is the floor height read from
				// floorMap, which is the height set before any caves were carved.
				byte y = floorMap[x + z * level.width];
				int ax = 80;

				// Only floors from 0 to waterLevel are touched. The sand threshold is -80, or -64
				// under the water line, and gravel needs more than 1.5 times ax: 120 or 96.
				// Example: a submerged floor with noise -70 becomes gravel when the cell above
				// holds water or still water, otherwise sand.
				if (y >= 0 && y <= waterLevel) {
					if (y < waterLevel) {
						ax = 64;
					}
					if (y <= waterLevel && sedimentNoise[x + z * level.width] < -ax) {
						if (level.tiles[x + z * level.width
								+ (y + 1) * level.width * level.length] != Block.WATER.id && level.tiles[x
										+ z * level.width + (y + 1) * level.width * level.length] != Block.STILL_WATER.id) {
							level.tiles[x + z * level.width + y * level.width * level.length] = (byte) Block.SAND.id;
						} else {
							level.tiles[x + z * level.width + y * level.width * level.length] = (byte) Block.GRAVEL.id;
						}
					} else if (y <= waterLevel && sedimentNoise[x + z * level.width] > (float) ax * 1.5F) {
						level.tiles[x + z * level.width + y * level.width * level.length] = (byte) Block.GRAVEL.id;
					}
				}
			}
		}

		progress.setStage("Lumbering...");

		progress.printProgress(0);

		byte[] treeNoise = generateNoise(8);
		// noiseDepth is the size of the lowest noise value and is used to scale the odds below.
		noiseDepth = -findMin(treeNoise);

		byte floorY;
		int x, y;

		for (y = 0; y < level.length; ++y) {
			for (x = 0; x < level.width; ++x) {
				progress.printProgress(
						(int) ((float) (x + y * level.width) / (float) (level.width * level.length)
								* 50.0F));
				// Only cells below -16 may get a tree, with odds of 1 in max(16, noiseDepth - |n|
				// - 16), so deeper noise gives better odds. Example: with noiseDepth 100, n = -20
				// gives 1 in 64 and n = -90 hits the floor of 1 in 16.
				if (treeNoise[x + y * level.width] < -16) {
					floorY = floorMap[x + y * level.width];
					if (level.random
							.nextInt(Math.max(16, noiseDepth - Math.abs(treeNoise[x + y * level.width]) - 16)) == 0) {
						// growTree gets the floor height as its second argument and the horizontal
						// y as its third.
						level.growTree(x, floorY, y);
					}
				}
			}
		}

		byte[] plantNoise = generateNoise(6);
		noiseDepth = -findMin(plantNoise);

		for (y = 0; y < level.length; ++y) {
			for (x = 0; x < level.width; ++x) {
				byte flowerY;
				int plantY;

				progress.printProgress(
						50 + (int) ((float) (x + y * level.width) / (float) (level.width * level.length)
								* 50.0F));
				// Values below -8 try a flower first and, only if that draw misses, a rose with
				// odds floored at 1 in 32. Values above 8 try a plant, and values from -8 to 8 get
				// nothing.
				if (plantNoise[x + y * level.width] < -8) {
					// Flowers go one cell above the floor height, on its grass.
					flowerY = (byte) (floorMap[x + y * level.width] + 1);
					// This keeps both flowerY - 1 and flowerY inside the vertical range.
					if(flowerY > 0 && flowerY < level.height - 1) {
						if (level.tiles[x + y * level.width + (flowerY - 1) * level.width * level.length] == Block.GRASS.id
								&& level.tiles[x + y * level.width + flowerY * level.width * level.length] == 0
								&& level.random.nextInt(Math.max(16, noiseDepth - Math.abs(plantNoise[x + y * level.width]) - 8)) == 0) {
							level.tiles[x + y * level.width + flowerY * level.width * level.length] = (byte) Block.FLOWER.id;
						} else if (level.tiles[x + y * level.width
								+ (flowerY - 1) * level.width * level.length] == Block.GRASS.id
								&& level.tiles[x + y * level.width + flowerY * level.width * level.length] == 0
								&& level.random.nextInt(Math.max(32, noiseDepth - Math.abs(plantNoise[x + y * level.width]) - 8)) == 0) {
							level.tiles[x + y * level.width + flowerY * level.width * level.length] = (byte) Block.ROSE.id;
						}
					}
				}
				else if(plantNoise[x + y * level.width] > 8) {
					// Plant odds add 8 instead of subtracting it and have a floor of 1 in 5.
					// Example: noiseDepth 100 and n = 50 give 100 - 50 + 8 = 58, so 1 in 58.
					plantY = floorMap[x + y * level.width] + 1;
					
					// Unlike the flower bound, this one lets plantY reach level.height - 1.
					if(plantY > 0 && plantY < level.height
						&& level.tiles[x + y * level.width + (plantY - 1) * level.width * level.length] == Block.GRASS.id
						&& level.tiles[x + y * level.width + plantY * level.width * level.length] == 0
						&& level.random.nextInt(Math.max(5, noiseDepth - Math.abs(plantNoise[x + y * level.width]) + 8)) == 0) {
						level.tiles[x + y * level.width + plantY * level.width * level.length] = (byte) Block.PLANT.id;
					}
				}
				
			}
		}

		progress.printProgress(100);
	}

	/**
	 * Starts at the largest byte, so an empty map returns 127; otherwise it returns the smallest
	 * entry.
	 */
	private static byte findMin(byte[] map) {
		byte min = 127;
		for (int index = 0; index < map.length; ++index) {
			byte value = map[index];

			if (value < min) {
				min = value;
			}
		}

		return min;
	}

	@Override
	public final void floodFillWater() {
		progress.printProgress(0);
		long start = System.nanoTime();
		int fillCount = 0;

		// Seeds every empty cell on the four edges of the waterLevel layer, and each edge loop
		// fills 25% of the progress bar.
		for (int x = 0; x < level.width; x++) {
			progress.printProgress((int) (((float) x / level.width) * 25));
			// This index equals the generate layout: here y is 0 and z is waterLevel.
			if (level.tiles[x + (0 + (level.length) * waterLevel) * level.width] == 0) {
				level.tiles[x + (0 + (level.length) * waterLevel) * level.width] = (byte) Block.WATER.id;
				fillCount++;
			}
			if (level.tiles[x + (level.length - 1 + (level.length) * waterLevel) * level.width] == 0) {
				level.tiles[x + (level.length - 1 + (level.length) * waterLevel) * level.width] = (byte) Block.WATER.id;
				fillCount++;
			}
		}

		for (int y = 0; y < level.length; y++) {
			progress.printProgress((int) (((float) y / level.length) * 25) + 25);
			if (level.tiles[0 + (y + (level.length) * waterLevel) * level.width] == 0) {
				level.tiles[0 + (y + (level.length) * waterLevel) * level.width] = (byte) Block.WATER.id;
				fillCount++;
			}
			if (level.tiles[level.width - 1 + (y + (level.length) * waterLevel) * level.width] == 0) {
				level.tiles[level.width - 1 + (y + (level.length) * waterLevel) * level.width] = (byte) Block.WATER.id;
				fillCount++;
			}
		}

		// Example: 256 * 64 * 32 / 10000 gives 52 seeds. Each lands on a random cell at or below
		// waterLevel and takes only if that cell is empty, and a product under 10000 gives no
		// seeds.
		int seeds = (level.width * level.height * waterLevel) / 10000;

		for (int i = 0; i < seeds; i++) {
			progress.printProgress((int) (((float) i / seeds) * 25) + 50);
			int x = level.random.nextInt(level.width);
			int z = level.random.nextInt(waterLevel + 1);
			int y = level.random.nextInt(level.length);
			if (level.tiles[x + (y + (level.length) * z) * level.width] == 0) {
				fillCount++;
				level.tiles[x + (y + (level.length) * z) * level.width] = (byte) Block.WATER.id;
			}
		}

		// Four rounds walk the layers from waterLevel down to 1, and layer 0 is never swept. Each
		// row is scanned both ways and the rows forward then backward, so a fill can cross a layer
		// in any direction in one round. Upper layers come first, so it can sink one layer at a
		// time through the above-neighbour test.
		for (int step = 0; step < 4; step++) {
			for (int z = waterLevel; z > 0; z--) {
				progress.printProgress((int) (((float) step / 4) * 25) + 75);
				for (int y = 0; y < level.length; y++) {
					for (int x = 0; x < level.width; x++) {
						if (level.tiles[x + (y + (level.length) * z) * level.width] == 0) {
							fillCount += floodFillTile(x, z, y, level.tiles, Block.WATER.id);
						}
					}
					for (int x = level.width - 1; x >= 0; x--) {
						if (level.tiles[x + (y + (level.length) * z) * level.width] == 0) {
							fillCount += floodFillTile(x, z, y, level.tiles, Block.WATER.id);
						}
					}
				}
				for (int y = level.length - 1; y >= 0; y--) {
					for (int x = 0; x < level.width; x++) {
						if (level.tiles[x + (y + (level.length) * z) * level.width] == 0) {
							fillCount += floodFillTile(x, z, y, level.tiles, Block.WATER.id);
						}
					}
					for (int x = level.width - 1; x >= 0; x--) {
						if (level.tiles[x + (y + (level.length) * z) * level.width] == 0) {
							fillCount += floodFillTile(x, z, y, level.tiles, Block.WATER.id);
						}
					}
				}
			}
		}
		long end = System.nanoTime();

		// Reports the count and elapsed time in milliseconds on standard output.
		System.out.println("Flood filled " + fillCount + " tiles in " + (end - start) / 1000000.0 + " ms");

	}

	@Override
	public final void floodFillLava() {
		long start = System.nanoTime();
		int fillCount = 0;

		// Uses the same seed count as water but no edge seeds.
		int seeds = (level.width * level.height * waterLevel) / 10000;

		for (int i = 0; i < seeds; i++) {
			progress.printProgress((int) (((float) i / seeds) * 50));
			int x = level.random.nextInt(level.width);
			int z = level.random.nextInt(waterLevel + 1);
			int y = level.random.nextInt(level.length);
			if (level.tiles[x + (y + (level.length) * z) * level.width] == 0) {
				fillCount++;
				level.tiles[x + (y + (level.length) * z) * level.width] = (byte) Block.LAVA.id;
			}
		}

		// At this point fillCount holds only the seeds that took.
		System.out.println(fillCount + " lava tiles");

		// Same sweeps as floodFillWater. The progress here runs from 50 to 100, one quarter per
		// round.
		for (int step = 0; step < 4; step++) {
			progress.printProgress((int) (((float) step / 4) * 50) + 50);
			for (int z = waterLevel; z > 0; z--) {
				for (int y = 0; y < level.length; y++) {
					for (int x = 0; x < level.width; x++) {
						if (level.tiles[x + (y + (level.length) * z) * level.width] == 0) {
							fillCount += floodFillTile(x, z, y, level.tiles, Block.LAVA.id);
						}
					}
					for (int x = level.width - 1; x >= 0; x--) {
						if (level.tiles[x + (y + (level.length) * z) * level.width] == 0) {
							fillCount += floodFillTile(x, z, y, level.tiles, Block.LAVA.id);
						}
					}
				}
				for (int y = level.length - 1; y >= 0; y--) {
					for (int x = 0; x < level.width; x++) {
						if (level.tiles[x + (y + (level.length) * z) * level.width] == 0) {
							fillCount += floodFillTile(x, z, y, level.tiles, Block.LAVA.id);
						}
					}
					for (int x = level.width - 1; x >= 0; x--) {
						if (level.tiles[x + (y + (level.length) * z) * level.width] == 0) {
							fillCount += floodFillTile(x, z, y, level.tiles, Block.LAVA.id);
						}
					}
				}
			}
		}
		long end = System.nanoTime();

		System.out.println("Flood filled " + fillCount + " lava tiles in " + (end - start) / 1000000.0 + " ms");
	}

	// Sets the tile to the given type when a neighbour beside or above it already has that type.
	@Override
	protected final int floodFillTile(int x, int y, int z, byte[] map, int type) {
		// Parameter y is vertical and z horizontal, matching the callers' swapped arguments. The
		// four horizontal neighbours and the cell above are tested, never the cell below, so this
		// test never takes the type from below.
		if (map[x + (z + level.length * y) * level.width] == 0 && map[x + 1 + (z + level.length * y) * level.width] == type
				|| map[x - 1 + (z + level.length * y) * level.width] == type
				|| map[x + (z + 1 + (level.length) * y) * level.width] == type
				|| map[x + (z - 1 + (level.length) * y) * level.width] == type
				|| map[x + (z + (level.length) * (y + 1)) * level.width] == type) {
			map[x + (z + (level.length) * y) * level.width] = (byte) type;
			propagateRegion(x, y, z, type);

			// Grass directly under the new tile turns to dirt, and y > 0 keeps the index off the
			// bottom layer.
			if(y > 0 && map[x + (z + level.length * (y - 1)) * level.width] == Block.GRASS.id)
				map[x + (z + level.length * (y - 1)) * level.width] = (byte) Block.DIRT.id;
			
			// Callers add this 1 to their fillCount.
			return 1;
		}
		return 0;
	}

	/**
	 * Fills a width-by-length map from a new OctavePerlinNoise built with the given octave count,
	 * narrowing each value to byte.
	 */
	private byte[] generateNoise(int roughness) {
		OctavePerlinNoise noise = new OctavePerlinNoise(roughness, level.random);
		byte[] map = new byte[level.width * level.length];

		for (int y = 0; y < level.length; y++) {
			for (int x = 0; x < level.width; x++) {
				map[x + y * level.width] = (byte) noise.noise(x, y);
			}
		}

		return map;
	}

	// Digs tunnels through rock by random walks that carve spheres along their path.
	@Override
	protected final void carveCaverns(int count) {
		for (int loop = 0; loop < count; loop++) {

			progress.printProgress((int) ((float) loop / count * 100));

			// A walk lasts 150..299 steps and starts at a random cell, with each direction
			// component in -1..1.
			int length = level.random.nextInt(150) + 150;
			float caveX = level.random.nextInt(level.width);
			float caveY = level.random.nextInt(level.height);
			float caveZ = level.random.nextInt(level.length);
			int radDeltaX = level.random.nextInt(3) - 1;
			int radDeltaY = level.random.nextInt(3) - 1;
			int radDeltaZ = level.random.nextInt(3) - 1;

			int radius = 3;

			while (length > 0) {
				--length;

				// Scaling by the largest component moves that component exactly 1 per sub-step, so
				// distance sub-steps cover the whole delta. Example: delta (4, -2, 1) gives steps
				// of (1, -0.5, 0.25) and four spheres. A zero delta carves nothing on this step.
				float distance = Math.max(Math.abs(radDeltaX), Math.max(Math.abs(radDeltaY), Math.abs(radDeltaZ)));

				if(distance != 0.0f) {
					float deltaX = radDeltaX / distance;
					float deltaY = radDeltaY / distance;
					float deltaZ = radDeltaZ / distance;
	
					for (int i = 0; i < distance; ++i) {
						caveX += deltaX;
						caveY += deltaY;
						caveZ += deltaZ;
						carveSphere((int) caveX, (int) caveY, (int) caveZ, radius);
					}
				}

				// Each component is nudged by -2..2, and a nudge of 0 flips its sign. Vertical
				// speed is then clamped to ±3 and horizontal speed to ±5.
				int randX = level.random.nextInt(5) - 2;
				int randY = level.random.nextInt(5) - 2;
				int randZ = level.random.nextInt(5) - 2;
				int nextDeltaX = radDeltaX + randX;
				int nextDeltaY = radDeltaY + randY;
				int nextDeltaZ = radDeltaZ + randZ;
				if (randX == 0)
					nextDeltaX = -nextDeltaX;
				if (randY == 0)
					nextDeltaY = -nextDeltaY;
				if (randZ == 0)
					nextDeltaZ = -nextDeltaZ;
				radDeltaX = Math.max(-5, Math.min(5, nextDeltaX));
				radDeltaY = Math.max(-3, Math.min(3, nextDeltaY));
				radDeltaZ = Math.max(-5, Math.min(5, nextDeltaZ));

				// The radius drifts by -1..1 and is held within 1..4.
				radius += (level.random.nextInt(3) - 1);

				if (radius <= 0) {
					radius = 1;
					continue;
				}
				if (radius > 4) {
					radius = 4;
				}
			}
		}
	}

	private void carveSphere(int x, int y, int z, int radius) {
		// The upper bounds are exclusive, so offsets of +radius are skipped. Layer 0, the top
		// layer, index 0 and the last two indices of x and z are never carved. Only stone becomes
		// 0, so dirt and grass remain.
		for (int dy = Math.max(y - radius, 1); dy < Math.min(y + radius, level.height - 1); ++dy) {
			for (int dz = Math.max(z - radius, 1); dz < Math.min(z + radius, level.length - 2); ++dz) {
				for (int dx = Math.max(x - radius, 1); dx < Math.min(x + radius, level.width - 2); ++dx) {
					if (isWithinRadius(x, y, z, dx, dy, dz, radius)
							&& level.tiles[dx + (dz + level.length * dy) * level.width] == Block.STONE.id) {
						level.tiles[dx + (dz + level.length * dy) * level.width] = 0;
					}
				}
			}
		}
	}

	@Override
	protected final boolean isWithinRadius(int x, int y, int z, int dx, int dy, int dz, int radius) {
		// This is the Euclidean distance, strictly less than radius. With radius 3, offset (2, 2,
		// 0) at about 2.83 counts and (0, 3, 0) does not.
		if (Math.sqrt((x - dx) * (x - dx) + (y - dy) * (y - dy) + (z - dz) * (z - dz)) < radius)
			return true;
		return false;
	}

}
