/*
 * Shared steps for building a World: carving stone with worm paths and caverns, filling low air
 * with water or lava, shaping shores into sand and gravel, and placing trees and plants, while
 * reporting percentages to the LogSink. generate is left to subclasses, and the protected steps
 * all edit the one level in place. Its tiles are a flat byte array indexed x + width * (z + length
 * * y), while height and noise maps are indexed x + z * width. Random choices and noise maps all
 * draw on level.random, so the order in which steps run changes the terrain they produce. Liquid
 * fills first seed tiles, then sweep layers from waterLevel downward, copying the liquid into air
 * beside it and turning unlike neighbours into obsidian.
 */
package unnamed;

import com.vallabex.game.level.gen.GenProperties;

/**
 * Base for World generators: caves, water, lava and surface decoration.
 */
public abstract class TerrainGenerator {

    /**
     * Source of tiles, dimensions and random for every step; y is the slowest-changing axis of the
     * tiles array, so one layer is a contiguous width * length block.
     */
    protected final World level;
    /**
     * Layer where edge water is seeded and from which sweeps run down to y = 1; shore shaping
     * touches only columns at or below it. The sweeps and shore shaping read the layer above, so
     * waterLevel + 1 must be a valid layer.
     */
    protected int waterLevel = 32;
    /**
     * Exclusive bound for the random starting y of worms and caverns; with 64 they start on layers
     * 0 to 63.
     */
    protected int yRange = 64;
    /**
     * Each step reports its own span from 0 to 100 here.
     */
    protected final LogSink progress;
    protected final GenProperties properties;


    /**
     * waterLevel is set to 32 again here, matching its initializer, while yRange keeps its
     * initializer of 64.
     */
    public TerrainGenerator(World level, LogSink progress, GenProperties properties) {
        this.level = level;
        this.waterLevel = 32;
        this.progress = progress;
        this.properties = properties;
    }

    public abstract void generate();

    /**
     * Linear scan; {5, -3, 7} gives -3, and an empty array gives Short.MAX_VALUE.
     */
    private static short findMin(short[] values) {
        short min = Short.MAX_VALUE;
        for (short v : values) {
            if (v < min)
                min = v;
        }
        return min;
    }

    /**
     * Both maps must hold width * length entries indexed like the tiles' x and z; the caller's
     * noise drives trees only, and the flower pass draws a fresh map.
     */
    protected final void decorateSurface(short[] heights, short[] noise) {
        // Negated minimum, so the chances below fall toward their floor as a column's noise nears
        // the map's lowest value.
        int minNoise = -findMin(noise);

        // trees
        for (int z = 0; z < level.length; z++) {
            for (int x = 0; x < level.width; x++) {
                // First half of the progress range: with width 4 and length 4, column (1, 2)
                // reports (1 + 8) / 16 * 50 = 28.
                progress.printProgress((int) (((float) (x + z * level.width) / (level.width * level.length)) * 50));

                // Trees only where noise is below -16; with minimum -100 (minNoise 100), a column
                // at -60 gets chance max(16, 100 - 60 - 16) = 24, i.e. 1 in 24, and one at -90
                // hits the floor of 1 in 16.
                if (noise[x + z * level.width] < -16) {
                    short groundHeight = heights[x + z * level.width];

                    int chance = Math.max(16, minNoise - Math.abs(noise[x + z * level.width]) - 16);
                    if (level.random.nextInt(chance) == 0) {
                        // The tree is rooted at the ground height itself, whereas the plants below
                        // go one layer higher.
                        level.growTree(x, groundHeight, z);
                    }
                }
            }
        }

        // This map is drawn from the shared random after the tree pass, so it differs from the
        // tree map, and its minimum is taken afresh.
        noise = generateNoiseMap(6);
        minNoise = -findMin(noise);

        // flowers, plants
        for (int z = 0; z < level.length; z++) {
            for (int x = 0; x < level.width; x++) {
                progress.printProgress(50 + (int) (((float) (x + z * level.width) / (level.width * level.length)) * 50));

                // Noise below -8 gives flower or rose candidates, noise above 8 gives plant
                // candidates, and the band from -8 to 8 gets nothing.
                if (noise[x + z * level.width] < -8) {
                    int y = heights[x + z * level.width] + 1;
                    // Both y - 1 and y are read, so y = 0 is rejected because y - 1 would be -1;
                    // the top layer is excluded as well.
                    if (y <= 0 || y >= level.height - 1)
                        continue;

                    // A flower needs grass below and air at y; with minNoise 100 and noise -40 the
                    // chance is max(16, 100 - 40 - 8) = 52.
                    if (level.tiles[x + level.width * (z + level.length * (y - 1))] == Block.GRASS.id && level.tiles[x + level.width * (z + level.length * y)] == 0) {
                        int chance = Math.max(16, minNoise - Math.abs(noise[x + z * level.width]) - 8);
                        if (level.random.nextInt(chance) == 0) {
                            level.tiles[x + level.width * (z + level.length * y)] = (byte) Block.FLOWER.id;
                            // continue stops a tile that just became a flower from also being
                            // rolled as a rose.
                            continue;
                        }
                    }

                    // A column that failed the flower roll gets a second, rarer roll, with a floor
                    // of 1 in 32 instead of 1 in 16.
                    if (level.tiles[x + level.width * (z + level.length * (y - 1))] == Block.GRASS.id && level.tiles[x + level.width * (z + level.length * y)] == 0) {
                        int chance = Math.max(32, minNoise - Math.abs(noise[x + z * level.width]) - 8);
                        if (level.random.nextInt(chance) == 0) {
                            level.tiles[x + level.width * (z + level.length * y)] = (byte) Block.ROSE.id;
                            continue;
                        }
                    }
                } else if (noise[x + z * level.width] > 8) {
                    int y = heights[x + level.width * z] + 1;
                    if (y <= 0 || y >= level.height)
                        continue;

                    if (level.tiles[x + level.width * (z + level.length * (y - 1))] == Block.GRASS.id && level.tiles[x + level.width * (z + level.length * y)] == 0) {
                        // The plant chance adds 8 instead of subtracting it and has a floor of 1
                        // in 5; with minNoise 100 and noise 50 it is 100 - 50 + 8 = 58.
                        int chance = Math.max(5, minNoise - Math.abs(noise[x + z * level.width]) + 8);
                        if (level.random.nextInt(chance) == 0) {
                            level.tiles[x + level.width * (z + level.length * y)] = (byte) Block.PLANT.id;
                            continue;
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the surface tile of columns at or below waterLevel with sand or gravel, chosen by
     * how far the column's noise lies from the midpoint of the map's range.
     */
    protected final void shapeStrata(short[] heights, short[] noise) {
        int maxNoise = -32768;
        int minNoise;
        for (short v : noise) {
            if (v > maxNoise)
                maxNoise = v;
        }
        minNoise = findMin(noise);
        // Midpoint of the noise range: with minimum -80 and maximum 120 it is 20, and each
        // column's deviation is measured from it.
        int mid = (maxNoise + minNoise) / 2;

        for (int z = 0; z < level.length; z++) {
            for (int x = 0; x < level.width; x++) {
                progress.printProgress((int) (((float) (x + z * level.width) / (level.width * level.length)) * 100));

                int y = heights[x + z * level.width];

                int margin = 30;

                // Columns above waterLevel are left alone, as are negative heights, which have no
                // tile.
                if (y < 0 || y > waterLevel)
                    continue;

                // Columns exactly at waterLevel keep margin 30; lower ones use 15, so submerged
                // columns change at smaller deviations.
                if (y < waterLevel) {
                    margin = 15;
                }

                // A deviation below -margin gives sand, or gravel when water or still water lies
                // on top; with margin 15 and mid 20, noise 0 gives deviation -20 and qualifies.
                if (y <= waterLevel && (noise[x + z * level.width] - mid) < -margin) {
                    if (level.tiles[x + level.width * (z + level.length * (y + 1))] == Block.WATER.id || level.tiles[x + level.width * (z + level.length * (y + 1))] == Block.STILL_WATER.id)
                        level.tiles[x + level.width * (z + level.length * y)] = (byte) Block.GRAVEL.id;
                    else
                        level.tiles[x + level.width * (z + level.length * y)] = (byte) Block.SAND.id;
                }
                else {
                	// Otherwise gravel also goes where the deviation exceeds 1.8 * margin (27 at
                	// margin 15, 54 at margin 30), or where it falls in the narrow band from
                	// -margin up to -0.8 * margin, e.g. from -15 to just below -12.
                	if (y <= waterLevel && (noise[x + z * level.width] - mid) > margin * 1.8f) {
                        level.tiles[x + level.width * (z + level.length * y)] = (byte) Block.GRAVEL.id;

                	}
                	else if (y <= waterLevel && (noise[x + z * level.width] - mid) < -margin * 0.8f) {
                        level.tiles[x + level.width * (z + level.length * y)] = (byte) Block.GRAVEL.id;

                	}
                }
            }
        }
    }

    /**
     * Fills open air at and below waterLevel with water spreading from the level's sides and from
     * random seeds, then prints how many tiles it set and how long it took.
     */
    public void floodFillWater() {
        progress.printProgress(0);

        long startTime = System.nanoTime();

        int count = 0;


        // seed the edges at water level

        for (int x = 0; x < level.width; x++) {
            progress.printProgress((int) (((float) x / (level.width)) * 25));

            // Rows z = 0 and z = length - 1 at waterLevel get water wherever they are air; corner
            // tiles set here are seen as water by the next loop and not counted twice.
            if (level.tiles[x + level.width * (0 + level.length * waterLevel)] == 0) {
                level.tiles[x + level.width * (0 + level.length * waterLevel)] = (byte) Block.WATER.id;
                count++;
            }

            if (level.tiles[x + level.width * (level.length - 1 + level.length * waterLevel)] == 0) {
                level.tiles[x + level.width * (level.length - 1 + level.length * waterLevel)] = (byte) Block.WATER.id;
                count++;
            }
        }
        for (int z = 0; z < level.length; z++) {
            progress.printProgress((int) (((float) z / (level.length)) * 25) + 25);

            if (level.tiles[0 + level.width * (z + level.length * waterLevel)] == 0) {
                level.tiles[0 + level.width * (z + level.length * waterLevel)] = (byte) Block.WATER.id;
                count++;
            }

            if (level.tiles[level.width - 1 + level.width * (z + level.length * waterLevel)] == 0) {
                level.tiles[level.width - 1 + level.width * (z + level.length * waterLevel)] = (byte) Block.WATER.id;
                count++;
            }
        }

        // One random seed per 40000 tiles of the volume below waterLevel, by integer division: 256
        // * 256 * 32 / 40000 = 52, while a small level can get 0 seeds.
        int seeds = (int) ((level.width * level.length * waterLevel / 40000));

        for (int i = 0; i < seeds; i++) {
            progress.printProgress((int) (((float) i / (seeds)) * 25) + 50);

            int x = level.random.nextInt(level.width);
            // Seeds may land on layer 0, which the sweeps below never visit.
            int y = level.random.nextInt(waterLevel + 1);
            int z = level.random.nextInt(level.length);

            if (level.tiles[x + level.width * (z + level.length * y)] == 0) {
                count++;
                level.tiles[x + level.width * (z + level.length * y)] = (byte) Block.WATER.id;
            }
        }

        // Layers run from waterLevel down so water placed above can drop into the next layer in
        // the same round. Each layer is scanned in four orders because floodFillTile only copies
        // from a neighbour that is already filled, so one forward scan would spread only forward.
        // No tile copies from the layer below, and the spread stops after these four rounds rather
        // than when nothing changes.
        for (int i = 0; i < 4; i++) {
            for (int y = waterLevel; y > 0; y--) {

                // Progress depends only on the round, so it reads 75, 81, 87 and 93 for the four
                // rounds.
                progress.printProgress((int) ((i / 4f) * 25) + 75);

                for (int z = 0; z < level.length; z++) {
                    for (int x = 0; x < level.width; x++) {
                        if (level.tiles[x + level.width * (z + level.length * y)] == 0)
                            count += floodFillTile(x, y, z, level.tiles, Block.WATER.id);
                    }
                    for (int x = level.width - 1; x >= 0; x--) {
                        if (level.tiles[x + level.width * (z + level.length * y)] == 0)
                            count += floodFillTile(x, y, z, level.tiles, Block.WATER.id);
                    }
                }
                for (int z = level.length - 1; z >= 0; z--) {
                    for (int x = 0; x < level.width; x++) {
                        if (level.tiles[x + level.width * (z + level.length * y)] == 0)
                            count += floodFillTile(x, y, z, level.tiles, Block.WATER.id);
                    }
                    for (int x = level.width - 1; x >= 0; x--) {
                        if (level.tiles[x + level.width * (z + level.length * y)] == 0)
                            count += floodFillTile(x, y, z, level.tiles, Block.WATER.id);
                    }
                }
            }
        }

        long endTime = System.nanoTime();

        // Dividing nanoseconds by one million gives milliseconds.
        System.out.println("Flood filled " + count + " tiles in " + ((endTime - startTime) / (1000.0 * 1000.0)) + " ms");
    }

    /**
     * Same sweeps as the water fill but without edge seeding, so lava spreads only from random
     * seeds below waterLevel; seeding reports 0 to 50 and the sweeps 50 to 100.
     */
    protected void floodFillLava() {
        long startTime = System.nanoTime();

        int count = 0;

        int seeds = (int) ((level.width * level.length * waterLevel / 40000));

        for (int i = 0; i < seeds; i++) {
            progress.printProgress((int) (((float) i / (seeds)) * 50));

            int x = level.random.nextInt(level.width);
            int y = level.random.nextInt(waterLevel + 1);
            int z = level.random.nextInt(level.length);

            if (level.tiles[x + level.width * (z + level.length * y)] == 0) {
                count++;
                level.tiles[x + level.width * (z + level.length * y)] = (byte) Block.LAVA.id;
            }
        }

        // At this point count holds only the seeds placed; the final total printed below includes
        // them.
        System.out.println(count + " lava tiles");

        for (int i = 0; i < 4; i++) {
            progress.printProgress((int) ((i / 4f) * 50) + 50);
            for (int y = waterLevel; y > 0; y--) {

                for (int z = 0; z < level.length; z++) {
                    for (int x = 0; x < level.width; x++) {
                        if (level.tiles[x + level.width * (z + level.length * y)] == 0)
                            count += floodFillTile(x, y, z, level.tiles, Block.LAVA.id);
                    }
                    for (int x = level.width - 1; x >= 0; x--) {
                        if (level.tiles[x + level.width * (z + level.length * y)] == 0)
                            count += floodFillTile(x, y, z, level.tiles, Block.LAVA.id);
                    }
                }
                for (int z = level.length - 1; z >= 0; z--) {
                    for (int x = 0; x < level.width; x++) {
                        if (level.tiles[x + level.width * (z + level.length * y)] == 0)
                            count += floodFillTile(x, y, z, level.tiles, Block.LAVA.id);
                    }
                    for (int x = level.width - 1; x >= 0; x--) {
                        if (level.tiles[x + level.width * (z + level.length * y)] == 0)
                            count += floodFillTile(x, y, z, level.tiles, Block.LAVA.id);
                    }
                }
            }
        }

        long endTime = System.nanoTime();

        System.out.println("Flood filled " + count + " lava tiles in " + ((endTime - startTime) / (1000.0 * 1000.0)) + " ms");
    }

    /**
     * Sets one tile to fillBlock when a side neighbour in its layer or the tile directly above
     * already holds exactly fillBlock, and returns 1 for the caller's count, else 0. Since &&
     * binds tighter than ||, the air test guards only the +x check; every caller in this class
     * tests for air before calling.
     */
    protected int floodFillTile(int x, int y, int z, byte[] tiles, int fillBlock) {
        // The x and z neighbours are read only inside the layer, so none wraps to another row.
        if ((tiles[x + level.width * (z + level.length * y)] == 0 && x + 1 < level.width && tiles[x + 1 + level.width * (z + level.length * y)] == fillBlock)
                || x > 0 && tiles[x - 1 + level.width * (z + level.length * y)] == fillBlock
                || z + 1 < level.length && tiles[x + level.width * (z + 1 + level.length * y)] == fillBlock
                || z > 0 && tiles[x + level.width * (z - 1 + level.length * y)] == fillBlock
                || tiles[x + level.width * (z + level.length * (y + 1))] == fillBlock
                ) {
            tiles[x + level.width * (z + level.length * y)] = (byte) fillBlock;
            // After placing the liquid, unlike neighbours become obsidian; the returned flag is
            // not used here.
            propagateRegion(x, y, z, fillBlock);

            // Grass directly under new liquid becomes dirt; y > 0 keeps the read inside the array.
            if (y > 0 && tiles[x + level.width * (z + level.length * (y - 1))] == Block.GRASS.id) {
                tiles[x + level.width * (z + level.length * (y - 1))] = (byte) Block.DIRT.id;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Maps both the fill and each of the six neighbours read through getTile with
     * FlowingLiquidBlock.toStillId, so ids that map to the same value count as the same kind. Any
     * neighbour whose mapped id is neither 0 nor the fill's is set to obsidian with setTileRaw,
     * and the result is true if any of those calls returned true.
     */
    protected final boolean propagateRegion(int x, int y, int z, int fillBlock) {
        boolean c = false;

        fillBlock = FlowingLiquidBlock.toStillId(fillBlock);

        // neighbours of another kind become obsidian

        int xn, xp, yn, yp, zn, zp;

        xn = FlowingLiquidBlock.toStillId(level.getTile(x + 1, y, z));
        if (xn != 0 && xn != fillBlock) {
            c |= level.setTileRaw(x + 1, y, z, Block.OBSIDIAN.id);
        }

        xp = FlowingLiquidBlock.toStillId(level.getTile(x - 1, y, z));
        if (xp != 0 && xp != fillBlock) {

            c |= level.setTileRaw(x - 1, y, z, Block.OBSIDIAN.id);
        }

        yn = FlowingLiquidBlock.toStillId(level.getTile(x, y + 1, z));
        if (yn != 0 && yn != fillBlock) {
            c |= level.setTileRaw(x, y + 1, z, Block.OBSIDIAN.id);
        }

        yp = FlowingLiquidBlock.toStillId(level.getTile(x, y - 1, z));
        if (yp != 0 && yp != fillBlock) {

            c |= level.setTileRaw(x, y - 1, z, Block.OBSIDIAN.id);
        }

        zn = FlowingLiquidBlock.toStillId(level.getTile(x, y, z + 1));
        if (zn != 0 && zn != fillBlock) {

            c |= level.setTileRaw(x, y, z + 1, Block.OBSIDIAN.id);
        }

        zp = FlowingLiquidBlock.toStillId(level.getTile(x, y, z - 1));
        if (zp != 0 && zp != fillBlock) {

            c |= level.setTileRaw(x, y, z - 1, Block.OBSIDIAN.id);
        }

        return c;
    }

    /**
     * Samples an OctavePerlinNoise, built from the argument and the world's random, at every
     * integer (x, z) into a width * length map. The parameter shadows the level field, hence
     * this.level; each call draws on the shared random, so adding or moving a call shifts every
     * later random result.
     */
    protected final short[] generateNoiseMap(int level) {
        OctavePerlinNoise noiseGen = new OctavePerlinNoise(level, this.level.random);
        short[] noise = new short[this.level.width * this.level.length];
        for (int z = 0; z < this.level.length; z++) {
            for (int x = 0; x < this.level.width; x++) {
                // The sample is truncated to int and then narrowed to short, which keeps only the
                // low 16 bits of values outside the short range.
                int val = (int) noiseGen.noise(x, z);

                noise[x + z * this.level.width] = (short) val;
            }
        }
        return noise;
    }

    /**
     * Walks wormCount short random paths, replacing only stone with carveBlock in a box around
     * each point and leaving every other tile as it is.
     */
    protected final void carveWorms(int wormCount, int carveBlock) {
        for (int w = 0; w < wormCount; w++) {

            progress.printProgress((int) (((float) w / (wormCount)) * 100));

            // Each worm takes 2 to 5 direction steps.
            int length = level.random.nextInt(4) + 2;

            float cx = level.random.nextInt(level.width);
            float cy = level.random.nextInt(yRange);
            float cz = level.random.nextInt(level.length);

            int xd = level.random.nextInt(3) - 1;
            int yd = level.random.nextInt(3) - 1;
            int zd = level.random.nextInt(3) - 1;

            while (length > 0) {
                length--;

                // A step is split into count sub-steps of at most one tile per axis: direction (2,
                // -1, 0) gives count 2 and sub-steps of (1, -0.5, 0), while a zero direction
                // leaves the worm in place for that step.
                int count = (int) Math.max(Math.abs(xd), Math.max(Math.abs(yd), Math.abs(zd)));
                if (count != 0) {
                    float xStep = xd / (float) count;
                    float yStep = yd / (float) count;
                    float zStep = zd / (float) count;

                    for (int i = 0; i < count; i++) {
                        cx += xStep;
                        cy += yStep;
                        cz += zStep;

                        byte carve = (byte) carveBlock;

                        float radius = 2f;
                        // The box reaches 2 tiles from the truncated centre and is half-open, so
                        // it spans 4 tiles per axis; the clamps keep layer 0, the top layer, row 0
                        // and the last two rows along x and z from ever being carved.
                        for (int y = Math.max((int) cy - (int) radius, 1); y < Math.min((int) cy + (int) radius, level.height - 1); y++) {
                            for (int z = Math.max((int) cz - (int) radius, 1); z < Math.min((int) cz + (int) radius, level.length - 2); z++) {
                                for (int x = Math.max((int) cx - (int) radius, 1); x < Math.min((int) cx + (int) radius, level.width - 2); x++) {
                                    if (level.tiles[x + level.width * (z + level.length * y)] == Block.STONE.id) {
                                        level.tiles[x + level.width * (z + level.length * y)] = carve;
                                    }
                                }
                            }
                        }
                    }
                }


                // Each component changes by -1, 0 or 1, and a change of 0 reverses it instead: xd
                // 1 with xDiff 0 becomes -1. The results are clamped to -2..2.
                int xDiff = level.random.nextInt(3) - 1;
                int yDiff = level.random.nextInt(3) - 1;
                int zDiff = level.random.nextInt(3) - 1;

                xd += xDiff;
                yd += yDiff;
                zd += zDiff;

                if (xDiff == 0)
                    xd = -xd;
                if (yDiff == 0)
                    yd = -yd;
                if (zDiff == 0)
                    zd = -zd;

                xd = Math.max(-2, Math.min(2, xd));
                yd = Math.max(-2, Math.min(2, yd));
                zd = Math.max(-2, Math.min(2, zd));
            }
        }

    }

    /**
     * Like carveWorms but with 150 to 299 steps, a drifting radius and a spherical test, and it
     * always turns stone into air (0).
     */
    protected void carveCaverns(int caveCount) {
        for (int w = 0; w < caveCount; w++) {

            progress.printProgress((int) (((float) w / (caveCount)) * 100));

            int length = level.random.nextInt(150) + 150;

            float cx = level.random.nextInt(level.width);
            float cy = level.random.nextInt(yRange);
            float cz = level.random.nextInt(level.length);

            int xd = level.random.nextInt(3) - 1;
            int yd = level.random.nextInt(3) - 1;
            int zd = level.random.nextInt(3) - 1;

            // The radius drifts by -1, 0 or 1 each step and is kept between 1 and 4.
            int radius = 3;

            while (length > 0) {
                length--;

                int count = (int) Math.max(Math.abs(xd), Math.max(Math.abs(yd), Math.abs(zd)));
                if (count != 0) {
                    float xStep = xd / (float) count;
                    float yStep = yd / (float) count;
                    float zStep = zd / (float) count;

                    for (int i = 0; i < count; i++) {
                        cx += xStep;
                        cy += yStep;
                        cz += zStep;

                        byte carve = (byte) 0;

                        for (int y = Math.max((int) cy - radius, 1); y < Math.min((int) cy + radius, level.height - 1); y++) {
                            for (int z = Math.max((int) cz - radius, 1); z < Math.min((int) cz + radius, level.length - 2); z++) {
                                for (int x = Math.max((int) cx - radius, 1); x < Math.min((int) cx + radius, level.width - 2); x++) {
                                    // isWithinRadius trims the half-open box toward a sphere
                                    // around the truncated centre.
                                    if (isWithinRadius((int) cx, (int) cy, (int) cz, x, y, z, radius) && level.tiles[x + level.width * (z + level.length * y)] == Block.STONE.id) {
                                        level.tiles[x + level.width * (z + level.length * y)] = carve;
                                    }
                                }
                            }
                        }
                    }
                }


                // Direction changes range from -2 to 2 here, and the clamps below allow faster
                // travel along x and z (up to 5) than along y (up to 3).
                int xDiff = level.random.nextInt(5) - 2;
                int yDiff = level.random.nextInt(5) - 2;
                int zDiff = level.random.nextInt(5) - 2;

                xd += xDiff;
                yd += yDiff;
                zd += zDiff;

                if (xDiff == 0)
                    xd = -xd;
                if (yDiff == 0)
                    yd = -yd;
                if (zDiff == 0)
                    zd = -zd;

                xd = Math.max(-5, Math.min(5, xd));
                yd = Math.max(-3, Math.min(3, yd));
                zd = Math.max(-5, Math.min(5, zd));

                radius += level.random.nextInt(3) - 1;

                if (radius <= 0)
                    radius = 1;
                else if (radius > 4)
                    radius = 4;
            }
        }
    }

    /**
     * Strict Euclidean test: for centre (10, 10, 10) and point (12, 10, 11) the distance is
     * sqrt(5), about 2.24, inside radius 3 but not radius 2.
     */
    protected boolean isWithinRadius(int centerX, int centerY, int centerZ, int x, int y, int z, int radius) {
        if (Math.sqrt((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY) + (z - centerZ) * (z - centerZ)) < radius)
            return true;
        return false;
    }

}
