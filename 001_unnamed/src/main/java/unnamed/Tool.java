/*
 * Base for held tools tagged with a ToolType. Equality compares the type, and subclasses supply
 * copy and may store fields through writeTo and readFrom, which do nothing here.
 */
package unnamed;

public abstract class Tool {
	public final ToolType type;
	
	public Tool(ToolType type) {
		this.type = type;
	}

	public Tool(ToolType type, byte marker) {
		this.type = type;
	}

	@Override public boolean equals(Object other) {
		if (other.getClass().isInstance(this) && ((Tool)other).type == type) {
			return true;
		} else {
			return false;
		}
	}
	
	public abstract Tool copy();
	
	public void writeTo(CompoundTag tag) {}
	public void readFrom(CompoundTag tag) {}
}
