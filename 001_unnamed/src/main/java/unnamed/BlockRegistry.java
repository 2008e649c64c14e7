/*
 * Builds two static lookup lists of block slots once, when the class is first initialised:
 * blockDrops holds tool objects made from the Block.SLOT_n ids, and blockIds holds the ids
 * themselves. Both lists are public and mutable and are filled only by the static initialiser, so
 * every Block.SLOT_n field it reads must already be set when this class loads. Player copies the
 * first nine blockDrops entries into a new hotbar, so the order of the additions decides which
 * tools a player starts with.
 */
package unnamed;

import java.util.ArrayList;

public final class BlockRegistry {

	/**
	 * Raw list of tool objects in insertion order: 48 BuildTool entries followed by one
	 * RocketTool, 49 in all; Player reads entries by index and casts them to Tool.
	 */
	public static ArrayList blockDrops;
	/**
	 * Raw list of boxed Integer ids with a leading 0, so index n holds the id of SLOT_n for n from
	 * 1 to 49, with 50 entries in all.
	 */
	public static ArrayList blockIds;

	static {
		
		blockDrops = new ArrayList();
		// Each BuildTool wraps one slot id; the first nine of these, SLOT_1 to SLOT_9, are the
		// ones Player copies into hotbar slots 0 to 8.
		blockDrops.add(new BuildTool(Block.SLOT_1.id));
		blockDrops.add(new BuildTool(Block.SLOT_2.id));
		blockDrops.add(new BuildTool(Block.SLOT_3.id));
		blockDrops.add(new BuildTool(Block.SLOT_4.id));
		blockDrops.add(new BuildTool(Block.SLOT_5.id));
        blockDrops.add(new BuildTool(Block.SLOT_6.id));
		blockDrops.add(new BuildTool(Block.SLOT_7.id));
		blockDrops.add(new BuildTool(Block.SLOT_8.id));
		blockDrops.add(new BuildTool(Block.SLOT_9.id));
        blockDrops.add(new BuildTool(Block.SLOT_10.id));
		blockDrops.add(new BuildTool(Block.SLOT_11.id));
		blockDrops.add(new BuildTool(Block.SLOT_12.id));
		blockDrops.add(new BuildTool(Block.SLOT_13.id));
		blockDrops.add(new BuildTool(Block.SLOT_14.id));
        blockDrops.add(new BuildTool(Block.SLOT_15.id));
		blockDrops.add(new BuildTool(Block.SLOT_16.id));
		blockDrops.add(new BuildTool(Block.SLOT_17.id));
		blockDrops.add(new BuildTool(Block.SLOT_18.id));
        blockDrops.add(new BuildTool(Block.SLOT_19.id));
		blockDrops.add(new BuildTool(Block.SLOT_20.id));
		blockDrops.add(new BuildTool(Block.SLOT_21.id));
		blockDrops.add(new BuildTool(Block.SLOT_22.id));
        blockDrops.add(new BuildTool(Block.SLOT_23.id));
		blockDrops.add(new BuildTool(Block.SLOT_24.id));
		blockDrops.add(new BuildTool(Block.SLOT_25.id));
		blockDrops.add(new BuildTool(Block.SLOT_26.id));
        blockDrops.add(new BuildTool(Block.SLOT_27.id));
		blockDrops.add(new BuildTool(Block.SLOT_28.id));
		blockDrops.add(new BuildTool(Block.SLOT_29.id));
		blockDrops.add(new BuildTool(Block.SLOT_31.id));
        blockDrops.add(new BuildTool(Block.SLOT_32.id));
		blockDrops.add(new BuildTool(Block.SLOT_33.id));
		blockDrops.add(new BuildTool(Block.SLOT_34.id));
		blockDrops.add(new BuildTool(Block.SLOT_35.id));
        blockDrops.add(new BuildTool(Block.SLOT_36.id));
		blockDrops.add(new BuildTool(Block.SLOT_37.id));
		blockDrops.add(new BuildTool(Block.SLOT_38.id));
		blockDrops.add(new BuildTool(Block.SLOT_39.id));
        blockDrops.add(new BuildTool(Block.SLOT_40.id));
		blockDrops.add(new BuildTool(Block.SLOT_41.id));
		blockDrops.add(new BuildTool(Block.SLOT_42.id));
		blockDrops.add(new BuildTool(Block.SLOT_43.id));
        blockDrops.add(new BuildTool(Block.SLOT_44.id));
		blockDrops.add(new BuildTool(Block.SLOT_45.id));
		blockDrops.add(new BuildTool(Block.SLOT_46.id));
		blockDrops.add(new BuildTool(Block.SLOT_47.id));
        blockDrops.add(new BuildTool(Block.SLOT_48.id));
		blockDrops.add(new BuildTool(Block.SLOT_49.id));
        // The RocketTool takes no id and sits last, at index 48, so it is never among the nine
        // hotbar copies made by Player.
        blockDrops.add(new RocketTool());
        
		blockIds = new ArrayList();
		// Index 0 is filled with 0 so that list positions match slot numbers; looking up index 0
		// yields this 0 rather than a slot id.
		blockIds.add(0);
		blockIds.add(Block.SLOT_1.id);
		blockIds.add(Block.SLOT_2.id);
		blockIds.add(Block.SLOT_3.id);
		blockIds.add(Block.SLOT_4.id);
		blockIds.add(Block.SLOT_5.id);
        blockIds.add(Block.SLOT_6.id);
		blockIds.add(Block.SLOT_7.id);
		blockIds.add(Block.SLOT_8.id);
		blockIds.add(Block.SLOT_9.id);
        blockIds.add(Block.SLOT_10.id);
		blockIds.add(Block.SLOT_11.id);
		blockIds.add(Block.SLOT_12.id);
		blockIds.add(Block.SLOT_13.id);
		blockIds.add(Block.SLOT_14.id);
        blockIds.add(Block.SLOT_15.id);
		blockIds.add(Block.SLOT_16.id);
		blockIds.add(Block.SLOT_17.id);
		blockIds.add(Block.SLOT_18.id);
        blockIds.add(Block.SLOT_19.id);
		blockIds.add(Block.SLOT_20.id);
		blockIds.add(Block.SLOT_21.id);
		blockIds.add(Block.SLOT_22.id);
        blockIds.add(Block.SLOT_23.id);
		blockIds.add(Block.SLOT_24.id);
		blockIds.add(Block.SLOT_25.id);
		blockIds.add(Block.SLOT_26.id);
        blockIds.add(Block.SLOT_27.id);
		blockIds.add(Block.SLOT_28.id);
		blockIds.add(Block.SLOT_29.id);
		blockIds.add(Block.SLOT_30.id);
		blockIds.add(Block.SLOT_31.id);
        blockIds.add(Block.SLOT_32.id);
		blockIds.add(Block.SLOT_33.id);
		blockIds.add(Block.SLOT_34.id);
		blockIds.add(Block.SLOT_35.id);
        blockIds.add(Block.SLOT_36.id);
		blockIds.add(Block.SLOT_37.id);
		blockIds.add(Block.SLOT_38.id);
		blockIds.add(Block.SLOT_39.id);
        blockIds.add(Block.SLOT_40.id);
		blockIds.add(Block.SLOT_41.id);
		blockIds.add(Block.SLOT_42.id);
		blockIds.add(Block.SLOT_43.id);
        blockIds.add(Block.SLOT_44.id);
		blockIds.add(Block.SLOT_45.id);
		blockIds.add(Block.SLOT_46.id);
		blockIds.add(Block.SLOT_47.id);
        blockIds.add(Block.SLOT_48.id);
		blockIds.add(Block.SLOT_49.id);
        
		
	}

}
