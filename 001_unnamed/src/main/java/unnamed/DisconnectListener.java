package unnamed;

import com.vallabex.game.api.PluginManager;
import com.vallabex.game.api.RegisteredEvent;
import com.vallabex.game.api.event.PlayerDisconnectEvent;
import com.vallabex.game.api.event.PlayerEventListener;
import com.vallabex.game.commands.SolidCommand;
import com.vallabex.game.net.ServerHandler;

public final class DisconnectListener extends PlayerEventListener {

	private SolidCommand command;
	
	private PluginManager pluginManager;

	public DisconnectListener(SolidCommand command, PluginManager plugins) {
		this.command = command;
		this.pluginManager = plugins;
	}

	/**
	 * Unregisters any block or leave event still registered for the disconnecting handler, so no
	 * listener stays live for a handler that has gone.
	 */
	public final void onPlayerDisconnected(
			PlayerDisconnectEvent event) {

		ServerHandler handler;
		
		handler = event.getHandler();

		// nothing to clean up without a handler
		if (handler != null) {
			
			// if he still has a block event, unregister it
			if (this.command.blockEvents.containsKey(handler)) {
				// remove() both clears the map entry and hands back the registered event, so the
				// entry and its registration go away together.
				pluginManager.unregisterEvent( (RegisteredEvent) this.command.blockEvents.remove(handler));
			}//endif
			
			// if he still has a leave event, unregister it
			if (this.command.leaveEvents.containsKey(event.getHandler())) {
				pluginManager.unregisterEvent((RegisteredEvent) this.command.leaveEvents.remove(handler));
			}//endif
			
			
		}//endif
		
	}//end

}//end DisconnectListener
