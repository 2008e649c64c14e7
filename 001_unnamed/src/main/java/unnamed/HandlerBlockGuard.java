package unnamed;

import com.vallabex.game.api.event.BlockChangeEvent;
import com.vallabex.game.api.event.BlockEventListener;
import com.vallabex.game.net.ServerHandler;

public final class HandlerBlockGuard extends
		BlockEventListener {

	private ServerHandler handler;

	public HandlerBlockGuard(ServerHandler handler) {
		this.handler = handler;
	}// end

	/**
	 * Changes made by any other handler pass through untouched. The handler is compared by
	 * identity.
	 */
	public final void onBlockChange(BlockChangeEvent event) {

		/**
		 * if the block change came from the tracked handler, a delete sets
		 * air and a place sets the mark block instead of the real block; the
		 * original change is cancelled either way
		 */
		if (event.getHandler() == this.handler) {
			
			if (event.getNewId() == 0) {
				event.getLevel().setTile(event.getX(), event.getY(),
						event.getZ(), 0);
			} else {
				event.getLevel().setTile(event.getX(), event.getY(),
						event.getZ(), Block.MARK_BLOCK.id);

			}// endif
			
            // Cancelling after the direct setTile keeps the requested block from replacing the
            // tile just written.
            event.cancel();

		}// endif
		
		
	}// end

}// end HandlerBlockGuard
