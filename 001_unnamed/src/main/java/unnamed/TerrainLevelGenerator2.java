package unnamed;

import com.vallabex.game.level.gen.GenProperties;

public final class TerrainLevelGenerator2 extends TerrainGenerator {

    public TerrainLevelGenerator2(final World level, final LogSink logger, final GenProperties properties) {
        super(level, logger, properties);

        this.yRange = 64;
    }

    @Override
    public final void generate() {
        this.progress.printLine("Generating Level...");

        this.progress.printError("Raising...");
        this.progress.printNumber(0);
        // Each generator draws from level.random in turn, so reordering these changes the terrain
        // for the same seed.
        final OctavePerlinNoise op1 = new OctavePerlinNoise(8, this.level.random);
        this.progress.printNumber(25);
        final OctavePerlinNoise op2 = new OctavePerlinNoise(6, this.level.random);
        this.progress.printNumber(50);
        final OctavePerlinNoise op3 = new OctavePerlinNoise(10, this.level.random);
        this.progress.printNumber(75);
        final OctavePerlinNoise op4 = new OctavePerlinNoise(8, this.level.random);
        this.progress.printNumber(100);

        this.progress.printError("Cracking...");
        this.progress.printNumber(0);
        // Clamped to the level height so every y in the tiling loop stays inside tiles.
        this.yRange = Math.min(this.level.height, this.yRange);
        final short[] heightmap = new short[this.level.width * this.level.length];
        final short[] sedimentmap = new short[this.level.width * this.level.length];
        for(int z = 0; z < this.level.length; ++z) {
            for(int x = 0; x < this.level.width; ++x) {
                this.progress.printNumber((int) ((float)(x + this.level.width * z) / (float)(this.level.width * this.level.length) * 100.0F));

                // Noise is cut to 16 bits before scaling, so large values wrap instead of
                // saturating.
                final int xx1 = (short)(int)op1.noise(x, z) / 4;
                int xx2 = (short)(int)op2.noise(x, z) / 10;
                final short xx3 = (short)(int)op3.noise(x, z);

                if (xx1 > xx2) {
                    xx2 = xx1;
                }

                // When xx3 is below -32 the height becomes |xx1|. Below -64 it is also negated,
                // which pushes the column under the water level.
                if (xx3 < -32) {
                    xx2 = Math.abs(xx1);
                }

                if (xx3 < -64) {
                    xx2 = -xx2;
                }

                // Heights at or below zero wrap around to the top of the vertical range
                int height;
                if((height = xx2 + this.waterLevel) <= 0) {
                    // For example, with yRange 64 a height of -3 becomes 60.
                    height = this.yRange + height - 1;
                }

                heightmap[x + this.level.width * z] = (short)height;
                sedimentmap[x + this.level.width * z] = (byte)(int)op4.noise(x, z);
            }
        }

        this.progress.printError("Tiling...");
        this.progress.printNumber(0);
        for(int y = 0; y < this.yRange; ++y) {
            for(int z = 0; z < this.level.length; ++z) {
                for(int x = 0; x < this.level.width; ++x) {
                    this.progress.printNumber((int) ((float)(x + this.level.width * (z + this.level.length * y))
                            / (float)(this.yRange * this.level.width * this.level.length) * 100.0F));

                    byte tile = 0;
                    // Dirt depth above the stone is |(sediment + 32) / 16| + 2. Sediment 0 gives 4
                    // dirt layers, and -128 gives 8.
                    if(y < heightmap[x + this.level.width * z] - Math.abs((sedimentmap[x + this.level.width * z] + 32) / 16) - 2)
                        tile = (byte) Block.STONE.id;
                    else if (y < heightmap[x + this.level.width * z])
                        tile = (byte) Block.DIRT.id;
                    else if (y == heightmap[x + this.level.width * z]
                         && (y >= this.waterLevel || x != 0 && z != 0 && x != this.level.width - 1 && z != this.level.length - 1))
                        tile = (byte)Block.GRASS.id;

                    // Tiles are laid out with x varying fastest, then z, then y.
                    this.level.tiles[x + this.level.width * (z + this.level.length * y)] = tile;
                }
            }
        }
        this.progress.printNumber(100);

        if(this.properties.hasCaves.getValue()) {
            this.progress.printError("Carving...");
            // One cavern per 1024 columns, kept between 1 and 64. A 256×256 level gets 64.
            this.carveCaverns(Math.max(1, Math.min(64, this.level.width * this.level.length >> 10)));
            this.progress.printNumber(100);
        }

        if(this.properties.hasOres.getValue()) {
            this.progress.printError("Oreing...");
            // Ore counts halve by rarity. A 256×256 level gets 2048, 1024 and 512.
            this.carveWorms(this.level.width * this.level.length / 32, Block.COMMON_ORE.id);
            this.carveWorms(this.level.width * this.level.length / 64, Block.UNCOMMON_ORE.id);
            this.carveWorms(this.level.width * this.level.length / 128, Block.RARE_ORE.id);
            this.progress.printNumber(100);
        }

        if(this.properties.hasLiquids.getValue()) {
            this.progress.printError("Drowning...");
            this.progress.printNumber(0);
            this.floodFillWater();
            this.progress.printNumber(100);

            this.progress.printError("Erupting...");
            this.progress.printNumber(0);
            this.floodFillLava();
            this.progress.printNumber(100);
        }

        if(this.properties.hasSediment.getValue()) {
            this.progress.printError("Sedimenting...");
            this.progress.printNumber(0);
            this.shapeStrata(heightmap, this.generateNoiseMap(8));
        }

        if(this.properties.hasPlants.getValue()) {
            this.progress.printError("Lumbering...");
            this.progress.printNumber(0);
            this.decorateSurface(heightmap, this.generateNoiseMap(8));
            this.progress.printNumber(100);
        }
    }
}
