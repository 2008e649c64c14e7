/*
 * Rocket tool with no state of its own; copy returns a new instance.
 */
package unnamed;

public final class RocketTool extends Tool {

	public RocketTool() {
		super(ToolType.ROCKET);
	}

	public RocketTool(byte marker) {
		super(ToolType.ROCKET, (byte) 0);
	}

	@Override
	public final Tool copy() {
		return new RocketTool((byte) 0);
	}
}
