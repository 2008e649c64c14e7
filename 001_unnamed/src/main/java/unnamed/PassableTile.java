/*
 * Tile that reports itself as neither solid nor a full cube.
 */
package unnamed;

public final class PassableTile extends Block {

	protected PassableTile() {
		super(15);
	}
	
	@Override
	public final boolean isFullCube() {
		return false;
	}
	
	@Override
	public final boolean isSolid() {
		return false;
	}
}
