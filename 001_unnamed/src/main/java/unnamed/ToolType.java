/*
 * Tool kinds with fixed numeric ids. fromId returns null for an unknown id such as 2, and
 * createTool builds a fresh tool of the given kind.
 */
package unnamed;

public enum ToolType {
	BUILD(0),
	ROCKET(1);
	
	public final int id;
	
	ToolType(int id) {
		this.id = id;
	}

	public static ToolType fromId(int id) {
		for (ToolType type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		return null;
	}
	
	public static Tool createTool(ToolType type) {
		switch (type) {
		case BUILD:
			return new BuildTool((byte) 0);
		case ROCKET:
			return new RocketTool((byte) 0);
		default:
			return null;
		}
	}
}
