/*
 * Builds a level's block array in stages, announcing each stage and its percentage through the
 * inherited progress object. Four octave noise fields seeded from level.random give each column a
 * height and a sediment value. Those two maps are expanded into stone, dirt and grass layers in
 * level.tiles. Optional passes, each switched on by a GenProperties flag, then add caves, ore
 * veins, water and lava, strata and plants; the strata and plant passes reuse the heightmap.
 */
package unnamed;

import com.vallabex.game.level.gen.GenProperties;

public final class CurrentLevelGen extends TerrainGenerator {

    public CurrentLevelGen(final World level, final LogSink logger, final GenProperties properties) {
        super(level, logger, properties);

        // Default vertical extent; generate() later clamps it to the level's real height.
        this.yRange = 64;
    }

    @Override
    public final void generate() {
        this.progress.printLine("Generating Level...");

        this.progress.setStage("Raising...");
        this.progress.printProgress(0);
        final OctavePerlinNoise lowNoise = new OctavePerlinNoise(8, this.level.random);
        this.progress.printProgress(25);
        final OctavePerlinNoise highNoise = new OctavePerlinNoise(6, this.level.random);
        this.progress.printProgress(50);
        final OctavePerlinNoise selectNoise = new OctavePerlinNoise(10, this.level.random);
        this.progress.printProgress(75);
        final OctavePerlinNoise sedimentNoise = new OctavePerlinNoise(8, this.level.random);
        this.progress.printProgress(100);

        this.progress.setStage("Cracking...");
        this.progress.printProgress(0);
        // Keeps the tile loop inside the level, e.g. a level 32 tall lowers yRange from 64 to 32.
        this.yRange = Math.min(this.level.height, this.yRange);
        final short[] heightmap = new short[this.level.width * this.level.length];
        final short[] sedimentmap = new short[this.level.width * this.level.length];
        for(int z = 0; z < this.level.length; ++z) {
            for(int x = 0; x < this.level.width; ++x) {
                this.progress.printProgress((int) ((float)(x + this.level.width * z) / (float)(this.level.width * this.level.length) * 100.0F));

                // The noise value is truncated to int, then to short, then integer-divided, e.g.
                // 101.7 becomes 101 and then low 25.
                final int low = (short)(int)lowNoise.noise(x, z) / 4;
                int high = (short)(int)highNoise.noise(x, z) / 10;
                final short select = (short)(int)selectNoise.noise(x, z);

                // High ends up as the larger of the two noise heights.
                if (low > high) {
                    high = low;
                }

                // When select is below -32 the height becomes |low|. Below -64 it is also negated,
                // which pushes the column under the water level.
                if (select < -32) {
                    high = Math.abs(low);
                }

                if (select < -64) {
                    high = -high;
                }

                // Heights at or below zero wrap around to the top of the vertical range
                int height;
                // With waterLevel 32 and high -40 the sum is -8, so with yRange 64 the stored
                // height becomes 64 - 8 - 1 = 55.
                if((height = high + this.waterLevel) <= 0) {
                    height = this.yRange + height - 1;
                }

                heightmap[x + this.level.width * z] = (short)height;
                // The byte cast wraps the sediment noise into -128..127 before it is stored in the
                // short array.
                sedimentmap[x + this.level.width * z] = (byte)(int)sedimentNoise.noise(x, z);
            }
        }

        this.progress.setStage("Tiling...");
        this.progress.printProgress(0);
        for(int y = 0; y < this.yRange; ++y) {
            for(int z = 0; z < this.level.length; ++z) {
                for(int x = 0; x < this.level.width; ++x) {
                    this.progress.printProgress((int) ((float)(x + this.level.width * (z + this.level.length * y))
                            / (float)(this.yRange * this.level.width * this.level.length) * 100.0F));

                    byte tile = 0;
                    // Dirt is |(s+32)/16| + 2 blocks thick below the surface, so s = 0 gives 2 and
                    // s = -128 gives 6 + 2 = 8.
                    if(y < heightmap[x + this.level.width * z] - Math.abs((sedimentmap[x + this.level.width * z] + 32) / 16) - 2)
                        tile = (byte) Block.STONE.id;
                    else if (y < heightmap[x + this.level.width * z])
                        tile = (byte) Block.DIRT.id;
                    else if (y == heightmap[x + this.level.width * z]
                         && (y >= this.waterLevel || x != 0 && z != 0 && x != this.level.width - 1 && z != this.level.length - 1))
                        tile = (byte)Block.GRASS.id;

                    // Tiles are laid out y-major: x + width * (z + length * y).
                    this.level.tiles[x + this.level.width * (z + this.level.length * y)] = tile;
                }
            }
        }
        this.progress.printProgress(100);

        if(this.properties.hasCaves.getValue()) {
            this.progress.setStage("Carving...");
            // One cavern per 1024 columns, clamped to 1..64, so a 256x256 level gets 65536 >> 10 =
            // 64.
            this.carveCaverns(Math.max(1, Math.min(64, this.level.width * this.level.length >> 10)));
            this.progress.printProgress(100);
        }

        if(this.properties.hasOres.getValue()) {
            this.progress.setStage("Oreing...");
            // Ore worm counts halve with each rarity; 256x256 gives 2048, 1024 and 512.
            this.carveWorms(this.level.width * this.level.length / 32, Block.COMMON_ORE.id);
            this.carveWorms(this.level.width * this.level.length / 64, Block.UNCOMMON_ORE.id);
            this.carveWorms(this.level.width * this.level.length / 128, Block.RARE_ORE.id);
            this.progress.printProgress(100);
        }

        if(this.properties.hasLiquids.getValue()) {
            this.progress.setStage("Drowning...");
            this.progress.printProgress(0);
            // Water is filled before lava.
            this.floodFillWater();
            this.progress.printProgress(100);

            this.progress.setStage("Erupting...");
            this.progress.printProgress(0);
            this.floodFillLava();
            this.progress.printProgress(100);
        }

        if(this.properties.hasSediment.getValue()) {
            this.progress.setStage("Sedimenting...");
            this.progress.printProgress(0);
            // Strata use a fresh 8-octave noise map together with the column heights computed
            // above.
            this.shapeStrata(heightmap, this.generateNoiseMap(8));
        }

        if(this.properties.hasPlants.getValue()) {
            this.progress.setStage("Lumbering...");
            this.progress.printProgress(0);
            // Surface decoration places its features from the same heightmap and another new
            // 8-octave noise map.
            this.decorateSurface(heightmap, this.generateNoiseMap(8));
            this.progress.printProgress(100);
        }
    }
}
