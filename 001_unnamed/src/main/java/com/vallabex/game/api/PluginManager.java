package com.vallabex.game.api;

import com.vallabex.game.VallaBexServer;
import com.vallabex.game.Command;
import com.vallabex.game.api.abstraction.Server;
import com.vallabex.game.api.event.Event;
import com.vallabex.game.api.event.EventListener;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Loads, handles and manages plugins
 */
public class PluginManager {

	private VallaBexServer server;
	private File pluginDir = new File("./plugins/");

	public static final float API_VERSION = 0.2f;

	/**
	 * Maps plugin name to plugin; names below is its inverse, and the two must change together.
	 */
	private HashMap plugins = new HashMap();
	private HashMap names = new HashMap();
	/**
	 * Maps each Event.Type to a list of RegisteredEvent kept in ascending priority order.
	 */
	private HashMap events = new HashMap();

	public boolean isAlphaNumeric(String s) {
		// The * also matches the empty string, so "" counts as alphanumeric.
		return s.matches("^[a-zA-Z0-9]*$");
	}

	/**
	 * Bindings are dropped before destroy() runs, so nothing dispatched during destroy reaches
	 * this plugin's listeners. Lists emptied here stay in the map; dispatch simply runs zero
	 * listeners for them.
	 */
	public boolean unload(JavaPlugin plugin) {
		// Remove all the event bindings.
		final Iterator i = events.values().iterator();

		while (i.hasNext()) {
			final ArrayList registered = (ArrayList) i.next();

			final Iterator r = registered.iterator();

			while (r.hasNext()) {
				final RegisteredEvent event = (RegisteredEvent) r.next();

				if (event.getPlugin() == plugin) {
					r.remove();
				}
			}
		}

		// Call plugin destroy method.
		plugin.destroy();

		// Remove plugin from list of loaded plugins.
		String name = (String) names.remove(plugin);

		// destroy() has already run even when false is returned for a plugin that was not
		// registered.
		if (plugins.remove(name) != null) {

			return true;
		} else {

			return false;
		}
	}

	public void reload() {
		// Stop all the loaded plugins.
		destroyPlugins();

		// Load the new plugins.
		loadPlugins();
	}

	public PluginManager(VallaBexServer svr) {

		server = svr;
	}

	public Server getServer() {

		return new Server(server);
	}

	public JavaPlugin getPlugin(String key) {

		return (JavaPlugin) plugins.get(key);
	}

	public String getPluginName(JavaPlugin plugin) {

		return (String) names.get(plugin);
	}

	/**
	 * Have all the loaded plugins perform their shutdown logic and clear a reference to them so the GC can take action upon them.
	 */
	public void destroyPlugins() {
		final Collection cplugins = plugins.values();
		// A snapshot array, so a destroy() that changes the plugin map cannot disturb this loop.
		final JavaPlugin[] pluginRef = new JavaPlugin[cplugins.size()];
		cplugins.toArray(pluginRef);

		// Have all the plugins permanently unload.
		for (int i = 0; i < pluginRef.length; i++) {
			pluginRef[i].destroy();
		}

		// Remove handles to the plugins so the GC can take action upon them.
		events.clear();
		plugins.clear();
		names.clear();
	}

	/**
	 * Loads all the server extensions and plugins residing in the plugin directory.
	 */
	public void loadPlugins() {

		VallaBexServer.logger.info("Loading plugins...");

		// Obtain a list of all the plugins in the plugin directory.
		if (pluginDir.isDirectory()) {
			final File[] fileLib = pluginDir.listFiles();

			final ArrayList urls = new ArrayList();
			final ArrayList classes = new ArrayList();
			// This local list hides the names field; the field is reached through this.names
			// below.
			final ArrayList names = new ArrayList();

			// Process all the plugins in the directory.
			if (fileLib != null) {
				for (int i = 0; i < fileLib.length; i++) {

					String pluginName = fileLib[i].getName();

					try {
						// Only jar files are plugin candidates.
						if (fileLib[i].getName().endsWith(".jar")) {
							final URL[] url = new URL[] { fileLib[i].toURL() };

							// Obtain extension properties.
							final URLClassLoader tmpLoader = new URLClassLoader(url);

							// Obtain the class of the main namespace.
							final Properties props = new Properties();
							// Without plugin.info the stream is null and Properties.load throws,
							// so the jar is logged and skipped. Closing the loader closes the jar.
							try {
								props.load(tmpLoader.getResourceAsStream("plugin.info"));
							} finally {
								tmpLoader.close();
							}

							// Jars sharing a plugin-name, including the default, share a key, and
							// the later one replaces the earlier in both maps.
							pluginName = props.getProperty("plugin-name", "Unnamed Plugin");
							// An empty main-class makes loadClass fail in the second pass, where
							// the error is logged.
							String namespace = props.getProperty("main-class", "");

							// Add the namespace to the queue.
							urls.add(fileLib[i].toURL());
							classes.add(namespace);
							names.add(pluginName);

						}
					} catch (Exception ex) {
						VallaBexServer.logger.severe("Failed to load plugin " + pluginName + " (is it out of date?):");
						ex.printStackTrace();
					} catch (Error er) {
						VallaBexServer.logger.severe("Plugin " + pluginName + " crashed while attempting to load. (is it out of date?):");
						er.printStackTrace();
					}
				}
			}

			// Contruct new URLLoader with the proper entries.
			final URL[] url = new URL[urls.size()];
			urls.toArray(url);
			// One loader over all accepted jars, so a plugin's classes can resolve classes from
			// the other jars.
			final URLClassLoader loader = new URLClassLoader(url);

			// Process all the plugins in the directory.
			for (int i = 0; i < urls.size(); i++) {

				try {
					// Load extension through the shared loader.
					final JavaPlugin extension = (JavaPlugin) loader.loadClass((String) classes.get(i)).newInstance();
					// Set before init() so init can use getManager, getServer and registration
					// methods.
					extension.pluginManager = this;

					// Register the extension under its name.
					// A plugin this one replaces under the same name leaves the reverse map too.
					this.names.remove(this.plugins.put((String) names.get(i), extension));
					this.names.put(extension, (String) names.get(i));
				} catch (Exception ex) {
					VallaBexServer.logger.severe("Failed to load plugin " + names.get(i) + " (is it out of date?):");
					ex.printStackTrace();
				} catch (Error er) {
					VallaBexServer.logger.severe("Plugin " + names.get(i) + " crashed while attempting to load. (is it out of date?):");
					er.printStackTrace();
				}
			}

			// Initialize all the plugins.
			final ArrayList plugs = new ArrayList(plugins.values());

			for (int i = 0; i < plugs.size(); i++) {

				try {
					((JavaPlugin) plugs.get(i)).init();
				} catch (Exception ex) {
					VallaBexServer.logger.severe("Failed to load plugin " + this.names.get(plugs.get(i)) + " (is it out of date?):");
					ex.printStackTrace();
				} catch (Error er) {
					VallaBexServer.logger.severe("Plugin " + this.names.get(plugs.get(i)) + " crashed while attempting to load. (is it out of date?):");
					er.printStackTrace();
				}
			}
		} else {
			// A missing directory is created and nothing is loaded this run; if the path is an
			// existing file, mkdir just returns false.
			pluginDir.mkdir();
		}

		VallaBexServer.logger.info("Plugins loaded!");
	}

	public List getPlugins() {

		// A new list of loaded plugin names, so changes to it do not affect the manager.
		return new ArrayList(names.values());
	}

	public File getPluginDirectory() {
		return pluginDir;
	}

	/**
	 * When called triggers an event for permission checks
	 * 
	 * @param player
	 *            The player associated with the permission check
	 * @param node
	 *            The permission node to check for
	 * @return the event
	 */
	public PermissionRequestEvent requestPermission(ServerHandler player, String node) {
		final PermissionRequestEvent permission_event = new PermissionRequestEvent(player, node);
		dispatchEvent(permission_event);
		return permission_event;
	}

	/**
	 * Package-private; plugins reach it through JavaPlugin.registerCommand.
	 */
	Command registerCommand(JavaPlugin plugin, String name, Command command, boolean overwrite) {

		return server.commands.registerCommand(name, command, overwrite, plugin);
	}

	/*
	 * Event Handling
	 */

	public RegisteredEvent registerEvent(Event.Type type, EventListener listener, JavaPlugin plugin, Event.Priority priority) {

		if (type == null || listener == null || plugin == null || priority == null)
			return null;

		final RegisteredEvent event = new RegisteredEvent(type, listener, plugin, priority);
		ArrayList register = (ArrayList) events.get(type);

		if (register == null) {
			register = new ArrayList();
			events.put(type, register);
		}

		// Inserts before the first entry with a greater priority, so equal priorities keep
		// registration order. With priorities A < B and the list [A, B], a new A lands between the
		// old A and B.
		for (int i = 0; i < register.size(); i++) {

			if (((RegisteredEvent) register.get(i)).getPriority().compareTo(priority) > 0) {

				register.add(i, event);
				return event;
			}
		}

		register.add(event);
		return event;
	}

	public void unregisterEvent(RegisteredEvent event) {

		if (event == null)
			return;

		final ArrayList register = (ArrayList) events.get(event.getType());

		if (register != null) {
			// RegisteredEvent does not override equals, so only the instance registerEvent
			// returned is removed.
			register.remove(event);

			// Removes the type once it has no listeners.
			if (register.size() == 0) {
				events.remove(event.getType());
			}
		}
	}

	public boolean dispatchEvent(Event event) {

		if (event == null) {
			throw new RuntimeException("Event parameter cannot be null");
		}

		final ArrayList register = (ArrayList) events.get(event.getType());

		if (register != null) {
			// Listeners run in ascending priority order and each sees changes made by earlier
			// ones; a listener that throws stops the rest and the exception propagates.
			for (int i = 0; i < register.size(); i++) {
				final EventListener listener = ((RegisteredEvent) register.get(i)).getListener();
				listener.handle(event);
			}
		}

		// An event cancelled before dispatch returns false even if no listeners are registered.
		if (event.isCancelled()) {
			return false;
		}

		return true;
	}

	public enum Status {
		OK,
		CMD_IN_USE,
		CMD_ALNUM_WARN,
		CMD_HANDLE_INVALID
	}

}
