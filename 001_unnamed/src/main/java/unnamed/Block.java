/*
 * Registry of tile types keyed by a numeric id from 0 to 255. Each constructor stores its new
 * instance in blocks at its id, so the static constants below fill the table when the class loads.
 * A second table, solidFlags, holds one flag per id, which subclasses set through setSolid. The
 * instance methods are hooks that take a World and tile coordinates; here they do nothing or
 * return defaults, and subclasses override the ones they need.
 */
package unnamed;

import com.vallabex.game.physics.AABB;

import java.util.Arrays;

public class Block {
	/**
	 * Both tables are declared before the constants because static fields initialize in textual
	 * order. The constructor writes into blocks, so moving this line below the constants would
	 * leave the table null when they are built. An id below 0 or above 255 throws when it is
	 * stored.
	 */
	public static Block[] blocks = new Block[256];
	public static boolean[] solidFlags = new boolean[256];
	static {Arrays.fill(solidFlags, false);}
	/**
	 * Uses the private constructor, which gives id 1.
	 */
	public static final Block STONE = new Block();
	public static final Block GRASS = new FragileTile();
	public static final Block DIRT = new DecayTile();
	public static final Block BLOCK_4 = new Block(4);
	public static final Block BLOCK_5 = new Block(5);
	public static final Block BLOCK_6 = new VineBlock();
	public static final Block FLUID_TILE = new FluidTile();
	public static final Block PLANT = new SupportedBlock(8);
	public static final Block TRANSPARENT_TILE = new TransparentTile();
	/**
	 * Ids 10 and 11 pair flowing and still water, and 12 and 13 pair lava. The still form must be
	 * exactly one above the flowing one, because each converts to the other by adding or
	 * subtracting 1. The second argument becomes the tick rate, so getTickRate returns 5 for water
	 * and 15 for lava.
	 */
	public static final Block WATER = new FlowingLiquidBlock(10, 5, (byte) 1);
	public static final Block STILL_WATER = new StillLiquidBlock(11, 5, (byte) 1);
	public static final Block LAVA = new FlowingLiquidBlock(12, 15, (byte) 3);
	public static final Block STILL_LAVA = new StillLiquidBlock(13, 15, (byte) 3);
	public static final Block LOG = new SimpleBlock(14);
	public static final Block PASSABLE_TILE = new PassableTile();
	public static final Block LEAVES = new LeafBlock();
	public static final Block FLOWER = new SupportedBlock(17);
	public static final Block ROSE = new SupportedBlock(18);
	public static final Block SAND = new FallingBlock(19);
	public static final Block GRAVEL = new FallingBlock(20);
	public static final Block BLOCK_21 = new Block(21);
	public static final Block FALLING_TILE = new FallingTile();
	public static final Block COMMON_ORE = new Block(24);
	public static final Block UNCOMMON_ORE = new Block(25);
	public static final Block RARE_ORE = new Block(26);
	public static final Block BLOCK_27 = new Block(27);
	public static final Block BLOCK_28 = new Block(28);
	public static final Block BLOCK_29 = new Block(29);
	public static final Block LAUNCHER_TILE = new LauncherTile();
	/**
	 * The no-argument SimpleBlock constructor gives id 31, and its byte constructor gives 51.
	 */
	public static final Block BLOCK_31 = new SimpleBlock();
	public static final Block BLOCK_32 = new Block(32);
	public static final Block BLOCK_33 = new Block(33);
	public static final Block BLOCK_34 = new Block(34);
	public static final Block BLOCK_35 = new Block(35);
	public static final Block BLOCK_36 = new Block(36);
	public static final Block BLOCK_37 = new Block(37);
	public static final Block BLOCK_38 = new Block(38);
	public static final Block BLOCK_39 = new Block(39);
	public static final Block BLOCK_40 = new Block(40);
	public static final Block BLOCK_41 = new Block(41);
	public static final Block BLOCK_42 = new Block(42);
	public static final Block BLOCK_43 = new Block(43);
	public static final Block BLOCK_44 = new Block(44);
	public static final Block BLOCK_45 = new Block(45);
	public static final Block BLOCK_46 = new Block(46);
	public static final Block BLOCK_47 = new Block(47);
	public static final Block BLOCK_50 = new SimpleBlock(50);
	public static final Block BLOCK_51 = new SimpleBlock((byte) 0);
	public static final Block OBSIDIAN = new Block(52);
	/**
	 * Takes id 53 from its constructor.
	 */
	public static final Block MARK_BLOCK = new TransparentBlock();
	public static final Block BLOCK_54 = new PushTile(54, 2);
	public static final Block BLOCK_55 = new PushTile(55, 4);
	public static final Block BLOCK_56 = new PushTile(56, 3);
	public static final Block BLOCK_57 = new PushTile(57, 5);
	// The placeable blocks: SLOT_n is block n, but for SLOT_23 (the push tile that replaces old
	// block 23) and SLOT_48 and SLOT_49.
	public static final Block SLOT_1 = STONE, SLOT_2 = GRASS, SLOT_3 = DIRT, SLOT_4 = BLOCK_4;
	public static final Block SLOT_5 = BLOCK_5, SLOT_6 = BLOCK_6, SLOT_7 = FLUID_TILE, SLOT_8 = PLANT;
	public static final Block SLOT_9 = TRANSPARENT_TILE, SLOT_10 = WATER, SLOT_11 = STILL_WATER, SLOT_12 = LAVA;
	public static final Block SLOT_13 = STILL_LAVA, SLOT_14 = LOG, SLOT_15 = PASSABLE_TILE, SLOT_16 = LEAVES;
	public static final Block SLOT_17 = FLOWER, SLOT_18 = ROSE, SLOT_19 = SAND, SLOT_20 = GRAVEL;
	public static final Block SLOT_21 = BLOCK_21, SLOT_22 = FALLING_TILE, SLOT_23 = BLOCK_54, SLOT_24 = COMMON_ORE;
	public static final Block SLOT_25 = UNCOMMON_ORE, SLOT_26 = RARE_ORE, SLOT_27 = BLOCK_27, SLOT_28 = BLOCK_28;
	public static final Block SLOT_29 = BLOCK_29, SLOT_30 = LAUNCHER_TILE, SLOT_31 = BLOCK_31, SLOT_32 = BLOCK_32;
	public static final Block SLOT_33 = BLOCK_33, SLOT_34 = BLOCK_34, SLOT_35 = BLOCK_35, SLOT_36 = BLOCK_36;
	public static final Block SLOT_37 = BLOCK_37, SLOT_38 = BLOCK_38, SLOT_39 = BLOCK_39, SLOT_40 = BLOCK_40;
	public static final Block SLOT_41 = BLOCK_41, SLOT_42 = BLOCK_42, SLOT_43 = BLOCK_43, SLOT_44 = BLOCK_44;
	public static final Block SLOT_45 = BLOCK_45, SLOT_46 = BLOCK_46, SLOT_47 = BLOCK_47, SLOT_48 = BLOCK_50;
	public static final Block SLOT_49 = BLOCK_51;
	public final int id;
	public byte lightOpacity = 0;
	
	/**
	 * Registering here means a later block with the same id replaces the earlier one in blocks.
	 */
	protected Block(int id) {
		this.id = id;
		blocks[id] = this;
	}
	private Block() {this(1);}
	
	protected final void setSolid(boolean newFlag) {
		solidFlags[this.id] = newFlag;
	}

	/**
	 * The box ends at the tile's own coordinates: a tile at (5, 3, 7) gets the unit cube from (4,
	 * 2, 6) to (5, 3, 7).
	 */
	public AABB getCollisionBox(int x, int y, int z) {return new AABB(x - 1, y - 1, z - 1, x, y, z);}
	public boolean isRendered() {
		return true;
	}

	public void onEntityCollision(World world, int x, int y, int z, Entity entity, int data) {}
	public boolean isFullCube() {return true;}
	public boolean isSolid() {return true;}
	public void onAdded(World world, int x, int y, int z) {}
	public void onNeighborChanged(World world, int x, int y, int z, int tile) {}
	/**
	 * Drops the source position and forwards to onNeighborChanged, so subclasses that override
	 * only the shorter form still react.
	 */
	public void onNeighborChangedFull(World world, int x, int y, int z, int fromX, int fromY, int fromZ, int neighborTile) {
		onNeighborChanged(world, x, y, z, neighborTile);
	}
	public void onTick(World world, int x, int y, int z) {}
	public void onBlockRemoved(World world, int x, int y, int z) {}
	public void onScheduledUpdate(World world, int x, int y, int z) {}
	/**
	 * Subclasses lengthen this: FallingBlock returns 4, and liquids return their flow range.
	 */
	public long getTickRate() {return 1;}
	public void onFallenOn(World world, int x, int y, int z, float fallAmount) {}
	public void onUsed(World world, Player player, int x, int y, int z) {}
	public boolean isClimbable() {return false;}
	public boolean blocksLight() {return true;}
}
