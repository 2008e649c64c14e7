/*
 * Generates a flat level: every column gets STONE, then DIRT, then a GRASS layer at waterLevel,
 * and cells above are left as they were. The heights array holds waterLevel for every column and
 * feeds the sediment and plant passes. The optional passes then run in this order: caves, ores,
 * liquids, sediment, plants. Each one runs only if its property is enabled.
 */
package unnamed;

import com.vallabex.game.level.gen.GenProperties;

import java.util.Arrays;

public final class FlatLevelGen extends TerrainGenerator {
	
	public FlatLevelGen(World level, LogSink progress, GenProperties properties) {
		super(level, progress, properties);
	}
	
	
	@Override
	public final void generate() {
		this.progress.printLine("Generating Level...");
		this.progress.setStage("Flattening...");
		short[] heights = new short[level.length * level.width];
		// Every column has the same surface height, so the later passes see a level top at
		// waterLevel.
		Arrays.fill(heights, (short) waterLevel);

		// The inclusive bound places grass at waterLevel. With waterLevel 32, STONE fills 0..28,
		// dirt 29..31 and grass 32; cells above are not written here.
		for (int y = 0; y <= waterLevel; y++) {
			for (int z = 0; z < level.length; z++) {
				for (int x = 0; x < level.width; x++) {
					if (y < waterLevel - 3) {
						level.tiles[x + level.width * (z + level.length * y)] = (byte) Block.STONE.id;
					} else if (y < waterLevel) {
						level.tiles[x + level.width * (z + level.length * y)] = (byte) Block.DIRT.id;
					} else if (y == waterLevel) {
						level.tiles[x + level.width * (z + level.length * y)] = (byte) Block.GRASS.id;
					}
				}
			}
		}
		

		if (properties.hasCaves.getValue()) {
	    	this.progress.setStage("Carving...");
			// One cavern per 1024 columns, at least 1 and at most 64: a 256 by 256 level reaches
			// the cap of 64.
			int caveCount = Math.max(1, Math.min(64, (this.level.width * this.level.length) >> 10));
	    	this.carveCaverns(caveCount);
	    	this.progress.printProgress(100);
		}
		
		if (properties.hasOres.getValue()) {
		    	this.progress.setStage("Oreing...");
		    	// The three ore counts halve in turn: a 64 by 64 level gives 4096 / 32 = 128
		    	// worms, then 64, then 32.
		    	this.carveWorms(this.level.width * this.level.length / 32, Block.COMMON_ORE.id);
		    	this.carveWorms(this.level.width * this.level.length / 64, Block.UNCOMMON_ORE.id);
		    	this.carveWorms(this.level.width * this.level.length / 128, Block.RARE_ORE.id);
		    	this.progress.printProgress(100);
		}
			    
		if (properties.hasLiquids.getValue()) {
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
}
