package unnamed;

import com.vallabex.game.level.gen.GenProperties;

import java.util.Arrays;

/**
 * Uniform layers up to waterLevel, followed by the same optional passes as the noise generators.
 */
public final class FlatLevelGen extends TerrainGenerator {
	
	public FlatLevelGen(World level, LogSink progress, GenProperties properties) {
		super(level, progress, properties);
	}
	
	
	@Override
	public final void generate() {
		this.progress.printLine("Generating Level...");
		this.progress.printError("Flattening...");
		short[] heights = new short[level.length * level.width];
		// Every column's surface is the grass layer at waterLevel.
		Arrays.fill(heights, (short) waterLevel);

		// The inclusive bound places grass at waterLevel. With waterLevel 32, BLOCK_1 fills 0..28,
		// dirt 29..31 and grass 32; cells above are not written here.
		for (int y = 0; y <= waterLevel; y++) {
			for (int z = 0; z < level.length; z++) {
				for (int x = 0; x < level.width; x++) {
					if (y < waterLevel - 3) {
						level.tiles[x + level.width * (z + level.length * y)] = (byte) Block.BLOCK_1.id;
					} else if (y < waterLevel) {
						level.tiles[x + level.width * (z + level.length * y)] = (byte) Block.DIRT.id;
					} else if (y == waterLevel) {
						level.tiles[x + level.width * (z + level.length * y)] = (byte) Block.GRASS.id;
					}
				}
			}
		}
		

		if (properties.hasCaves.getValue()) {
	    	this.progress.printError("Carving...");
			// Same cave count as the fill generator: area / 1024, clamped to 1..64.
			int caveCount = Math.max(1, Math.min(64, (this.level.width * this.level.length) >> 10));
	    	this.carveCaverns(caveCount);
	    	this.progress.printNumber(100);
		}
		
		if (properties.hasOres.getValue()) {
		    	this.progress.printError("Oreing...");
		    	this.carveWorms((int)(this.level.width * this.level.length) / 32, Block.BLOCK_24.id);
		    	this.carveWorms((int)(this.level.width * this.level.length) / 64, Block.BLOCK_25.id);
		    	this.carveWorms((int)(this.level.width * this.level.length) / 128, Block.BLOCK_26.id);
		    	this.progress.printNumber(100);
		}
			    
		if (properties.hasLiquids.getValue()) {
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
	    	this.shapeStrata(heights, this.generateNoiseMap(8));
	    }
	    if (this.properties.hasPlants.getValue()) {
	    	this.progress.printError("Lumbering...");
	    	this.progress.printNumber(0);
	    	this.decorateSurface(heights, this.generateNoiseMap(8));
	    	this.progress.printNumber(100);
	    }
	}
}
