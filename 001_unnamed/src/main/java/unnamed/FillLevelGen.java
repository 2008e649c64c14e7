/*
 * Generates terrain one column at a time. Two 8-octave noise maps give the surface height: the
 * first is divided by the second and baseHeight is added. A 6-octave detail map sets the stone
 * depth, and the column is filled with stone, then dirt, then one grass layer. The height array is
 * overwritten with these surface heights and passed to the sediment and plant passes. The optional
 * passes run in a fixed order: caves, ores, liquids, sediment, plants. Each noise map draws from
 * its own new Random, not from the level's random.
 */
package unnamed;

import com.vallabex.game.level.gen.GenProperties;

import java.util.Random;

public final class FillLevelGen extends TerrainGenerator {

	private int baseHeight;
	
	public FillLevelGen(World level, LogSink progress, GenProperties properties) {
		super(level, progress, properties);
		
		new java.util.Random();

		this.baseHeight = 32;
	}
	
	
	/***
	 * Worldgen
	 */
	
	@Override
	public final void generate() {
		this.progress.printLine("Generating Level...");
		this.progress.setStage("Generating noise maps...");
		this.progress.printProgress(0);
		short[] heightNoise = this.noiseShorts();
		short[] variationNoise = this.noiseShorts();
		OctavePerlinNoise detailNoise = new OctavePerlinNoise(6, new java.util.Random());
		short[] detail = new short[this.level.width * this.level.length];
		for (int x = 0; x < this.level.width; x++) {
			for (int y = 0; y < this.level.length; y++) {
				detail[x + y * this.level.width] = (short) detailNoise.noise(x, y);
			}
		}
		this.progress.printProgress(100);
		this.progress.setStage("Filling tiles...");
		this.progress.printProgress(0);
		for (int x = 0; x < this.level.width; x++) {
			for (int z = 0; z < this.level.length; z++) {
	            // The divisor is at least 1, so a zero or negative variation never divides by
	            // zero. For example, height noise 300 with variation 10 gives 300 / 10 + 32 = 62.
	            int blockHeight = heightNoise[x + z * this.level.width] / Math.max(variationNoise[x + z * this.level.width], 1) + this.baseHeight;

	            
	            // With a level height of 64, a blockHeight of 70 becomes 64 - 70 = -6, and the
	            // next check then replaces it.
	            if (blockHeight > this.level.height - 1)
	            	blockHeight = this.level.height - blockHeight;
	        	
	        	// The fallback is an eighth of the raw height noise plus baseHeight, and it never
	        	// goes below 1.
	        	if (blockHeight < 0)
	        		blockHeight = Math.max(1, heightNoise[x + z * this.level.width]/8 + this.baseHeight);
	        	
	            // The sediment and plant passes read this array as each column's surface height.
	            heightNoise[x + z * this.level.width] = (short) blockHeight;
	            
		        for (int y = 0; y < this.level.height; y++) {
		        	int tile = 0;
		        	// STONE sits below blockHeight - |detail| - 1, dirt fills up to blockHeight,
		        	// and one grass layer sits at blockHeight.
		        	if (y < blockHeight - Math.abs(detail[x + z * this.level.width]) - 1) {
		        		tile = Block.STONE.id;
		        	} else if (y < Math.max(1, blockHeight)) {
		        		tile = Block.DIRT.id;
		        	} else if (y < Math.max(1, blockHeight) + 1) {
		        		tile = Block.GRASS.id;
		        	}
		        	// Tiles are stored y-major, at index x + width * (z + length * y).
		        	this.level.tiles[x + this.level.width * (z + this.level.length * y)] = (byte)tile;
		        }
			}
		}
		this.progress.printProgress(100);


		this.progress.printProgress(100);
	    if (this.properties.hasCaves.getValue()) {
	    	this.progress.setStage("Carving...");
	    	// One cavern per 1024 columns, clamped to 1..64: a 128 by 128 level gives 16384 >> 10
	    	// = 16.
	    	int caveCount = Math.max(1, Math.min(64, (this.level.width * this.level.length) >> 10));
	    	this.carveCaverns(caveCount);
	    	this.progress.printProgress(100);
	    }
	    if (this.properties.hasOres.getValue()) {
	    	this.progress.setStage("Oreing...");
	    	// The ore counts halve with rarity: a 128 by 128 level gives 512, 256 and 128 worms.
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
	    	this.shapeStrata(heightNoise, this.generateNoiseMap(8));
	    }
	    
	    if (this.properties.hasPlants.getValue()) {
	    	this.progress.setStage("Lumbering...");
	    	this.progress.printProgress(0);
	    	this.decorateSurface(heightNoise, this.generateNoiseMap(8));
	    	this.progress.printProgress(100);
	    }
	}
	
	private short[] noiseShorts() {
		OctavePerlinNoise noise = new OctavePerlinNoise(8, new java.util.Random());
		
		short[] map = new short[level.width * level.length];
		for (int x = 0; x < level.width; x++) {
			for (int y = 0; y < level.length; y++) {
				map[x + y * level.width] = (short) noise.noise(x, y);
			}
		}
		
		return map;
	}
}
