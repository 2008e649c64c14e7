/*
 * Tile that reports itself as neither solid nor a full cube.
 */
package unnamed;

public final class TransparentTile extends Block {

	
	public TransparentTile() {
		super(9);
	}
	
	@Override
	public final boolean isSolid() {
		return false;
	}
	
	@Override
	public final boolean isFullCube() {
		return false;
	}
}
