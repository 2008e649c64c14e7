package unnamed;

import com.vallabex.game.level.gen.GenProperties;

import java.util.Random;

/**
 * Column heights come from the ratio of two noise maps plus a base of 32.
 */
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
		this.progress.printError("Generating noise maps...");
		this.progress.printNumber(0);
		// These maps draw from a new Random, not level.random, so they do not follow the level's
		// random sequence.
		short[] heightNoise = this.noiseShorts();
		short[] variationNoise = this.noiseShorts();
		OctavePerlinNoise detailNoise = new OctavePerlinNoise(6, new java.util.Random());
		short[] detail = new short[this.level.width * this.level.length];
		for (int x = 0; x < this.level.width; x++) {
			for (int y = 0; y < this.level.length; y++) {
				detail[x + y * this.level.width] = (short) detailNoise.noise(x, y);
			}
		}
		this.progress.printNumber(100);
		this.progress.printError("Filling tiles...");
		this.progress.printNumber(0);
		for (int l = 0; l < this.level.width; l++) {
			for (int i1 = 0; i1 < this.level.length; i1++) {
	            // A divisor of at least 1 avoids division by zero and sign flips. For example, 120
	            // / 4 + 32 = 62.
	            int blockHeight = heightNoise[l + i1 * this.level.width] / Math.max(variationNoise[l + i1 * this.level.width], 1) + this.baseHeight;

	            
	            // Overflow reflects: height 64 and blockHeight 70 give -6, which the negative
	            // check below then replaces.
	            if (blockHeight > this.level.height - 1)
	            	blockHeight = this.level.height - blockHeight;
	        	
	        	if (blockHeight < 0)
	        		blockHeight = Math.max(1, heightNoise[l + i1 * this.level.width]/8 + this.baseHeight);
	        	
	            // The noise array is reused to hold final heights for the sediment and plant
	            // passes.
	            heightNoise[l + i1 * this.level.width] = (short) blockHeight;
	            
		        for (int j1 = 0; j1 < this.level.height; j1++) {
		        	int i2 = 0;
		        	// BLOCK_1 sits below blockHeight - |detail| - 1, dirt fills up to blockHeight,
		        	// and one grass layer sits at blockHeight.
		        	if (j1 < blockHeight - Math.abs(detail[l + i1 * this.level.width]) - 1) {
		        		i2 = Block.BLOCK_1.id;
		        	} else if (j1 < Math.max(1, blockHeight)) {
		        		i2 = Block.DIRT.id;
		        	} else if (j1 < Math.max(1, blockHeight) + 1) {
		        		i2 = Block.GRASS.id;
		        	}
		        	this.level.tiles[l + this.level.width * (i1 + this.level.length * j1)] = (byte)i2;
		        }
			}
		}
		this.progress.printNumber(100);


		this.progress.printNumber(100);
	    if (this.properties.hasCaves.getValue()) {
	    	this.progress.printError("Carving...");
	    	// Area / 1024, clamped to 1..64. A 256x256 level gives 64; a 64x64 level gives 4.
	    	int caveCount = Math.max(1, Math.min(64, (this.level.width * this.level.length) >> 10));
	    	this.carveCaverns(caveCount);
	    	this.progress.printNumber(100);
	    }
	    if (this.properties.hasOres.getValue()) {
	    	this.progress.printError("Oreing...");
	    	this.carveWorms((int)(this.level.width * this.level.length) / 32, Block.BLOCK_24.id);
	    	this.carveWorms((int)(this.level.width * this.level.length) / 64, Block.BLOCK_25.id);
	    	this.carveWorms((int)(this.level.width * this.level.length) / 128, Block.BLOCK_26.id);
	    	this.progress.printNumber(100);
	    }
	    if (this.properties.hasLiquids.getValue()) {
	    	this.progress.printError("Drowning...");
	    	this.progress.printNumber(0);
	    	this.floodFillWater();
	    	this.progress.printNumber(100);
	    	this.progress.printError("Erupting...");
	    	this.progress.printNumber(0);
	    	this.floodFillLava();
	    	this.progress.printNumber(100);
	    }
	    if (this.properties.hasSediment.getValue()) {
	    	this.progress.printError("Sedimenting...");
	    	this.progress.printNumber(0);
	    	this.shapeStrata(heightNoise, this.generateNoiseMap(8));
	    }
	    
	    if (this.properties.hasPlants.getValue()) {
	    	this.progress.printError("Lumbering...");
	    	this.progress.printNumber(0);
	    	this.decorateSurface(heightNoise, this.generateNoiseMap(8));
	    	this.progress.printNumber(100);
	    }
	}
	
	private short[] noiseShorts() {
		OctavePerlinNoise noise0 = new OctavePerlinNoise(8, new java.util.Random());
		
		short[] map = new short[level.width * level.length];
		for (int x = 0; x < level.width; x++) {
			for (int y = 0; y < level.length; y++) {
				map[x + y * level.width] = (short) noise0.noise(x, y);
			}
		}
		
		return map;
	}
}
