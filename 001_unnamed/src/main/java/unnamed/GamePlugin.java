/*
 * Plugin whose init and destroy hooks do nothing.
 */
package unnamed;

import com.vallabex.game.api.JavaPlugin;

public final class GamePlugin extends JavaPlugin {
	@Override
	public final void init() {
	}

	@Override
	public final void destroy() {
	}
}
