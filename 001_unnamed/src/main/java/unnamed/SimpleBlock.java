/*
 * Plain block; the no-argument constructor uses id 31, and the byte one uses 51.
 */
package unnamed;

public class SimpleBlock extends Block {
	protected SimpleBlock(int id) {
		super(id);
	}

	protected SimpleBlock() {
		super(31);
	}

	protected SimpleBlock(byte marker) {
		super(51);
	}
}
