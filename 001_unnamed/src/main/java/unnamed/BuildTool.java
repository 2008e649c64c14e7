/*
 * Build tool that carries a block id plus maxStack and cap values. writeTo and readFrom store the
 * three under "max", "cap" and "blkId", and reading keeps the current value when a key is absent.
 * copy duplicates all three, while equality looks only at the block id.
 */
package unnamed;

public final class BuildTool extends Tool {
	public int blockId;
	private int maxStack = 64;
	private int cap = -1;
	
	private BuildTool() {
		super(ToolType.BUILD);
	}
	
	/**
	 * Used by ToolType.createTool; blockId stays 0 until readFrom sets it.
	 */
	public BuildTool(byte marker) {
		super(ToolType.BUILD, (byte) 0);
	}
	
	public BuildTool(int blockId) {
		this();
		this.blockId = blockId;
	}
	
	private BuildTool(int blockId, byte marker) {
		this((byte) 0);
		this.blockId = blockId;
	}
	
	@Override public final void writeTo(CompoundTag tag) {
		tag.putInt("max", maxStack);
		tag.putInt("cap", cap);
		tag.putInt("blkId", blockId);
	}
	
	@Override public final void readFrom(CompoundTag tag) {
		maxStack = tag.getInt("max", maxStack);
		cap = tag.getInt("cap", cap);
		blockId = tag.getInt("blkId", blockId);
	}
	
	@Override public final boolean equals(Object other) {
		if (other.getClass().isInstance(this) && ((BuildTool)other).blockId == blockId) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override public final Tool copy() {
		BuildTool other = new BuildTool(blockId, (byte) 0);
		other.maxStack = maxStack;
		other.cap = cap;
		return other;
	}
}
