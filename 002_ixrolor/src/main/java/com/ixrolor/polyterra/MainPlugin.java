/*
 * Plugin entry point: init registers the commands and listeners, then loads every level whose
 * properties say autoload=true, and destroy runs a final save. Loaded levels live in two maps
 * keyed by lowercase name, which addLevel and unloadLevel keep in step. At most one SaveThread is
 * tracked at a time: startSaving starts one only when none is recorded, and waitForSaveThread
 * joins it, which LevelData.compress depends on.
 */
package com.ixrolor.polyterra;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.JavaPlugin;
import com.vallabex.game.api.RegisteredEvent;
import com.vallabex.game.api.abstraction.Level;
import com.vallabex.game.api.abstraction.Server;
import com.vallabex.game.api.event.Event;
import com.vallabex.game.net.ServerHandler;
import com.vallabex.game.net.packet.Packet9Chat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class MainPlugin extends JavaPlugin {
	
	/**
	 * Maps a lowercase name to its level; levelToName is the reverse, and both change together.
	 */
	ConcurrentHashMap<String, LevelData> nameToLevel = new ConcurrentHashMap<String, LevelData>();
	ConcurrentHashMap<LevelData, String> levelToName = new ConcurrentHashMap<LevelData, String>();
	
	/**
	 * Holds at most one registered event per player; addEvent unregisters the old one before
	 * storing the new one.
	 */
	ConcurrentHashMap<ServerHandler, RegisteredEvent> events = new ConcurrentHashMap<ServerHandler, RegisteredEvent>();
	
	public File worldsDir;
	
	/**
	 * Non-null while a save thread is recorded; clearSaveThread resets it so that a later
	 * startSaving can start another.
	 */
	private volatile SaveThread saveThread = null;
	
	@Override
	public void init() {
		worldsDir = new File(this.getPluginDirectory(), "worlds");
		worldsDir.mkdir();
		
		registerCommand("create", new CreateCommand(this), true);
		registerCommand("load", new LoadCommand(this), true);
		registerCommand("unload", new UnloadCommand(this), true);
		Command joinCommand = new JoinCommand(this);
		registerCommand("join", joinCommand, true);
		registerCommand("j", joinCommand, false);
		registerCommand("return", new ReturnCommand(this), true);
		registerCommand("setproperty", new SetPropertyCommand(this), true);
		registerCommand("getproperties", new GetPropertiesCommand(this), true);
		registerCommand("delete", new DeleteCommand(this), true);
		registerCommand("levels", new ListCommand(this), true);
		registerCommand("rename", new RenameCommand(this), true);
		
		ServerListener listener = new ServerListener(this);
		registerEvent(Event.Type.SERVER_TICK, listener, Event.Priority.LOWEST);
		registerEvent(Event.Type.SERVER_SAVE, listener, Event.Priority.LOWEST);
		registerEvent(Event.Type.PLAYER_DISCONNECT, new PlayerDisconnectListener(this), Event.Priority.LOWEST);
		// Two listeners share PLAYER_DISCONNECT: one updates the level player sets, the other
		// drops the player's registered event.
		registerEvent(Event.Type.PLAYER_DISCONNECT, new PlayerListener(this), Event.Priority.LOWEST);
		
		for (File worldFile : worldsDir.listFiles()) {
			if (worldFile.getName().endsWith(".properties")) {
				Properties properties = new Properties();
				FileInputStream fis = null;

				try {
					fis = new FileInputStream(worldFile);
					properties.load(fis);
					fis.close();
					fis = null;
				} catch (Exception ex) {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				try {
					// A properties file that failed to load falls back to "false" here, so that
					// level is not autoloaded; a failed load is printed and the loop continues.
					if (Boolean.parseBoolean(properties.getProperty("autoload", "false"))) {
						this.loadLevel(worldFile.getName().replace(".properties", ""));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		
		Server.log.info("[PolyTerra] Starting PolyTerra...");
	}

	@Override
	public void destroy() {
		try {
			// Waits for any save already running, then starts a save with no particular level and
			// waits again so it finishes before shutdown.
			waitForSaveThread();
			Server.log.info("[PolyTerra] Saving on exit...");
			startSaving();
			waitForSaveThread();
			Server.log.info("[PolyTerra] Done!");
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Because this method is synchronized, calls to startSaving block until the join returns.
	 */
	public synchronized void waitForSaveThread() throws InterruptedException {
		if (saveThread != null) {
			saveThread.join();
		}
	}

	public synchronized void startSaving() {
		startSaving(null);
	}
	
	/**
	 * Does nothing while a save thread is recorded, so a request made during a save, including one
	 * for a specific level, does not start a second thread.
	 */
	public synchronized void startSaving(LevelData levelData) {
		if (saveThread == null) {
			saveThread = new SaveThread(this, levelData);
			saveThread.start();
		}
	}
	
	void clearSaveThread() {
		saveThread = null;
	}

	public boolean addLevel(String name, LevelData data) {
		name = name.toLowerCase();
		if (nameToLevel.get(name) != null) {
			return false;
		} else {
			nameToLevel.put(name, data);
			levelToName.put(data, name);
			Server.log.info("[PolyTerra] Loaded level " + name);
			return true;
		}
	}

	/**
	 * Returns false when the name is already loaded or when LevelData.load returns null.
	 */
	public boolean loadLevel(String name) {
		name = name.toLowerCase();
		if (nameToLevel.get(name) == null) {
			LevelData data = LevelData.load(name, worldsDir, this);
			if (data != null) {
				this.addLevel(name, data);
				return true;
			}
		}
		return false;
	}

	/**
	 * Only writes the new level to disk; it is not added to the maps until loadLevel is called.
	 */
	public boolean addNewLevel(String name, Level newLevel) {
		name = name.toLowerCase();
		LevelData data = new LevelData(newLevel, worldsDir, name, this);
		if (data.store()) {
			return true;
		}
		return false;
	}

	/**
	 * Sends each player on the level back to the hub on a separate thread, then stores the level.
	 * If store fails, for example while the blocks are compressed, it returns false and the level
	 * stays registered.
	 */
	public boolean unloadLevel(String name) {
		name = name.toLowerCase();
		final LevelData data = nameToLevel.get(name);
		if (data == null) {
			return false;
		}
		synchronized (Server.getPlayers()) {
			for (final ServerHandler player : Server.getPlayers()) {
						if (player.getLevel().equals(data.level)) {
							new Thread(){
								public void run() {
									// player has the level to unload
									player.setLevel(getServer().getLevel(), "Joining server hub", Server.getDesc());
									Server.broadcast(new Packet9Chat((player.getFullPlayerName().startsWith("&") ? "" : ChatColor.PURPLE) + player.getFullPlayerName() + " " + ChatColor.PURPLE + "has joined the level!"), null, player.getLevel());
									player.sendPacket(new Packet9Chat(ChatColor.ORANGE + "The world you were in was unloaded,"));
									player.sendPacket(new Packet9Chat(ChatColor.ORANGE + " so you were brought back to the server hub"));
								}
							}.start();
						}
					}
		}
		
		if (!data.store()) {
			return false;
		}
		nameToLevel.remove(name);
		levelToName.remove(data);
		Server.log.info("Unloaded level " + name);
		System.gc();
		return true;
	}
	
	public void clearEvents(ServerHandler caller) {
		RegisteredEvent event = events.remove(caller);
		if (event != null) {
			unregisterEvent(event);
		}		
	}
	
	public void addEvent(ServerHandler handler, RegisteredEvent event) {
		clearEvents(handler);
		events.put(handler, event);
	}
	
	/**
	 * Scans the loaded levels in turn and returns null when the level belongs to none of them.
	 */
	public LevelData getDataFromLevel(Level level) {
		for (LevelData data : nameToLevel.values()) {
			if (data.level.equals(level)) {
				return data;
			}
		}
		return null;
	}
}
