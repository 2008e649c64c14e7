/*
 * Tile id 53 that lets light through; otherwise it keeps Block's defaults.
 */
package unnamed;

public final class TransparentBlock extends Block {
	public TransparentBlock() {
		super(53);
	}

	public final boolean blocksLight() {
		return false;
	}
}
