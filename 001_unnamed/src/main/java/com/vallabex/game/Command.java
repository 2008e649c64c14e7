package com.vallabex.game;

import com.vallabex.game.api.JavaPlugin;
import com.vallabex.game.api.PluginManager;
import com.vallabex.game.api.abstraction.Server;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

import unnamed.CommandRegistry;
import unnamed.GamePlugin;

/**
 * Commands are one of the most basic and widely used extensions that a plugin can add to the server. This class allows us to explain
 * easier how the command system works.
 */
public abstract class Command {

	/**
	 * One instance shared by every Command subclass; it is created once, when this class is first
	 * loaded.
	 */
	protected static final JavaPlugin basePlugin = new GamePlugin();
	/**
	 * Set from outside after construction; getServer, getPluginManager and requestPermission
	 * dereference it, so calling them before it is set throws a NullPointerException.
	 */
	public CommandRegistry registeredHandler;

	/**
	 * Does the invoker have permission to execute this command and with the provided arguments?
	 * 
	 * @param args
	 *            The command arguments the player has invoked this command with.
	 * @param invoker
	 *            The invoker who is performing this command.
	 * @return true if this command can be executed by the invoker otherwise false.
	 */
	public abstract boolean hasPermission(String[] args, ServerHandler invoker);

	/**
	 * Executes this command with the provided arguments and player.
	 * 
	 * @param args
	 *            The command arguments that the player has invoked this command with.
	 * @param invoker
	 *            The invoker who is performing this command.
	 */
	public abstract boolean execute(String[] args, ServerHandler invoker);

	/**
	 * Provides help with executing this command. This is a shorter version and only describes.
	 * 
	 * @return the description of this command.
	 */
	public abstract String getHelpDesc();

	/**
	 * Provides help on how to execute this command properly. This is a longer version and is more detailed.
	 * @param args
	 * 				Anything atached to the command when asking for help.
	 * @param invoker
	 * 				The player invoking this command.
	 */
	public abstract void printUsage(String[] args, ServerHandler invoker);

	/**
	 * Accesses the registered handler that this command belongs to.
	 * 
	 * @return the command registry
	 */
	protected final CommandRegistry getRegisteredHandler() {
		return registeredHandler;
	}

	/**
	 * Convenience method that allows the command to send a message to a player.
	 * 
	 * @param player
	 *            The player to send the message to.
	 * @param message
	 *            The message to send.
	 * @param color
	 *            The chatcolor of the message.
	 */
	protected final void sendMessage(ServerHandler player, String message, ChatColor color) {
		CommandRegistry.sendMessage(player, message, color);
	}

	/**
	 * Gets the api abstraction of the server.
	 * 
	 * @return an abstraction of the server, that provides access to the server internals in a status normal context.
	 */
	protected final Server getServer() {
		// Every call wraps the server in a new Server object, so two results are never the same
		// instance.
		return new Server(registeredHandler.server);
	}

	/**
	 * Gets the plugin abstraction of the server.
	 * 
	 * @return an abstraction of the plugin abstraction of the server
	 */
	protected final PluginManager getPluginManager() {
		return registeredHandler.server.pluginManager;
	}

	/**
	 * Convenience method that allows commands to find a player from a search text.
	 * 
	 * @param searchText
	 *            The search text to use to locate the user.
	 * @return the handler of the player found for the specified text.
	 */
	protected final ServerHandler getHandle(String searchText) {
		// Static lookup that does not use registeredHandler, so it works even before the command
		// is registered.
		return VallaBexServer.findPlayer(searchText);
	}

	/**
	 * Requests to make a permission request event, generally used to see if a player can execute a command.
	 * 
	 * @param player
	 *            The player in question.
	 * @param node
	 *            The permission node.
	 * @return the permission event.
	 */
	protected final PermissionRequestEvent requestPermission(ServerHandler player, String node) {
		// Listeners have already run when this returns; the caller reads the outcome, such as
		// cancellation, from the returned event.
		return registeredHandler.server.pluginManager.requestPermission(player, node);
	}
}
