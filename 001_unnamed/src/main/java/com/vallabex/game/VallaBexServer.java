/*
 * Runs a multiplayer game server: main sets up logging, builds the server and starts run() on its
 * own thread. run() reads server.properties, then loads or generates the level. It then reads the
 * op and ban lists, starts the console, connection-listener and heartbeat threads, and drives a
 * fixed-step tick loop. stop() disconnects every player, saves the level and clears running, so
 * the loop ends and shutdown() saves the lists and exits the process. Connected handlers live in
 * one static list that every player method locks. Static configuration fields start at defaults
 * and are overwritten from the properties file.
 */
package com.vallabex.game;

import com.vallabex.game.api.PluginManager;
import com.vallabex.game.api.event.ServerCommandEvent;
import com.vallabex.game.api.event.ServerSaveEvent;
import com.vallabex.game.api.event.ServerTickEvent;
import com.vallabex.game.level.gen.GenProperties;
import com.vallabex.game.net.ServerHandler;
import com.vallabex.game.net.packet.Packet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIManager;

import unnamed.CommandRegistry;
import unnamed.ConnectionListener;
import unnamed.ConsoleReader;
import unnamed.HeartbeatTask;
import unnamed.LevelFile;
import unnamed.LogFormatter;
import unnamed.LoggerOutputStream;
import unnamed.ProgressLogger;
import unnamed.ServerConsole;
import unnamed.ServerWorld;
import unnamed.TaskScheduler;
import unnamed.World;

public class VallaBexServer implements Runnable {

    /**
     * Set by the constructor, so it points at the most recently constructed server.
     */
    public static VallaBexServer instance; // can be referenced anywhere
    /**
     * stop() clears this and the loop in run() re-reads it every frame; run() refuses to start
     * while it is already true.
     */
    public volatile boolean running = false;
    private LevelFile timer;
    /**
     * Assigned only during startup in run(); setupLevel() must follow each assignment so the
     * scheduler targets the current level.
     */
    public ServerWorld level;
    public static final Logger logger;
    public CommandRegistry commands;
    private ConsoleReader consoleReader;
    private Thread consoleThread;
    private ConnectionListener connectionListener;
    private Thread listenerThread;
    public final Thread heartbeatThread;
    /**
     * Filled with LevelFile.randomString(32) in the static initializer, so it changes on every
     * launch.
     */
    public static String salt;
    private ServerConsole console;
    public final PluginManager pluginManager;
    /**
     * Connected player handlers. addPlayer, removePlayer, stop(), broadcast, broadcastToLevel and
     * findPlayer lock on this list.
     */
    private static ArrayList handlers;
    /**
     * ops, bans and bannedIps hold lowercase strings and persist as ops.txt, bans.txt and
     * banip.txt.
     */
    public List ops;
    public List bans;
    public List bannedIps;
    public final ProgressLogger progressLogger;
    private static long tickCount;
    private int ticksThisFrame; // must be reset in the main loop
    /**
     * Created by setupLevel(), so it is null until a level exists; it is ticked under the same
     * lock as the level.
     */
    private TaskScheduler scheduler;
    private File propertiesFile;
    private Properties properties;
    /**
     * The static settings below keep the defaults from the static initializer unless run() finds a
     * valid value for their key in server.properties.
     */
    private static String levelName;
    public static String serverName;
    public static String serverDesc;
    public static String serverIp;
    public static int serverPort;
    private static int verifiedTimeout;
    public static short maxPlayers;
    public static int maxEntities;
    public static boolean levelTick;
    public static boolean liquidTick;
    public static boolean isPublic;
    public static boolean verifyUsers;
    public static boolean verifyLocal;
    public static boolean colorNames;
    public static boolean doGeoip;
    public static boolean canChainExplode;
    public static boolean canExplode;
    public static boolean canDislodge;
    private GenProperties genProperties;
    /**
     * Stays null if creating the file handler in main failed; shutdown() checks for that.
     */
    private static Handler logHandler;
    
    /**
     * Overwrites ops.txt with one lowercase name per line and no trailing newline, so ["Bob",
     * "amy"] becomes "bob", a newline, then "amy". An empty list gives an empty file.
     */
    public final void saveOps() {
        File opFile = new File("ops.txt");
        try {
            if (!opFile.exists()) {
                opFile.createNewFile();
            }
            BufferedWriter writer = new BufferedWriter(new FileWriter(opFile));
            for (int i = 0; i < ops.size(); i++) {
                if (i != 0) {
                    writer.newLine();
                }
                String name = (String) ops.get(i);
                writer.write(name.toLowerCase());
            }
            writer.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Merges the file into the current list rather than replacing it. Names are lowercased and
     * duplicates skipped, and a blank line adds one empty entry. The file is created empty first,
     * so a first launch reads nothing instead of failing.
     */
    public final void loadOps() {
        File opFile = new File("ops.txt");
        try {
            if (!opFile.exists()) {
                opFile.createNewFile();
            }
            BufferedReader reader = new BufferedReader(new FileReader(opFile));
            String name;
            while ((name = reader.readLine()) != null) {
                if (!ops.contains(name.toLowerCase())) {
                    ops.add(name.toLowerCase());
                }
            }
            reader.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Same format as saveOps(), for the name bans in bans.txt.
     */
    public final void saveBans() {
        File banFile = new File("bans.txt");
        try {
            if (!banFile.exists()) {
                banFile.createNewFile();
            }
            BufferedWriter writer = new BufferedWriter(new FileWriter(banFile));
            for (int i = 0; i < bans.size(); i++) {
                if (i != 0) {
                    writer.newLine();
                }
                String name = (String) bans.get(i);
                writer.write(name.toLowerCase());
            }
            writer.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Same format as saveOps(), for the address bans in banip.txt.
     */
    public final void saveBannedIps() {
        File banFile = new File("banip.txt");
        try {
            if (!banFile.exists()) {
                banFile.createNewFile();
            }
            BufferedWriter writer = new BufferedWriter(new FileWriter(banFile));
            for (int i = 0; i < bannedIps.size(); i++) {
                if (i != 0) {
                    writer.newLine();
                }
                String name = (String) bannedIps.get(i);
                writer.write(name.toLowerCase());
            }
            writer.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Same merging as loadOps(), from banip.txt.
     */
    public final void loadBannedIps() {
        File banFile = new File("banip.txt");
        try {
            if (!banFile.exists()) {
                banFile.createNewFile();
            }
            BufferedReader reader = new BufferedReader(new FileReader(banFile));
            String name;
            while ((name = reader.readLine()) != null) {
                if (!bannedIps.contains(name.toLowerCase())) {
                    bannedIps.add(name.toLowerCase());
                }
            }
            reader.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Same merging as loadOps(), from bans.txt.
     */
    public final void loadBans() {
        File banFile = new File("bans.txt");
        try {
            if (!banFile.exists()) {
                banFile.createNewFile();
            }
            BufferedReader reader = new BufferedReader(new FileReader(banFile));
            String name;
            while ((name = reader.readLine()) != null) {
                if (!bans.contains(name.toLowerCase())) {
                    bans.add(name.toLowerCase());
                }
            }
            reader.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    static {
        logger = Logger.getLogger("VallaBex Server Logger");
        salt = LevelFile.randomString(32);
        handlers = new ArrayList();
        tickCount = 0;
        levelName = "server-level.lvl";
        serverName = "Cliff Blaster Server";
        serverDesc = "A nice Cliff Blaster server";
        serverIp = "";
        // Used when the properties file has no port or an out-of-range one.
        serverPort = 11411;
        verifiedTimeout = 20000;
        maxPlayers = 20;
        maxEntities = 100;
        levelTick = true;
        liquidTick = true;
        isPublic = true;
        verifyUsers = true;
        verifyLocal = false;
        colorNames = true;
        doGeoip = true;
        canChainExplode = false;
        canExplode = false;
        canDislodge = false;
        logHandler = null;
    }
    {
        // Its pauseTime (pending ticks), startTime (current time) and lastTime fields drive the
        // fixed-step loop in run().
        timer = new LevelFile(); // for timing purposes
        commands = new CommandRegistry(this);
        consoleReader = new ConsoleReader(this);
        consoleThread = new Thread(consoleReader);
        heartbeatThread = new Thread(new HeartbeatTask(this));
        console = null;
        pluginManager = new PluginManager(this);
        // Each single call on these lists locks the list; a contains followed by an add, as in the
        // load methods, is two separate locked calls.
        ops = Collections.synchronizedList(new ArrayList());
        bans = Collections.synchronizedList(new ArrayList());
        bannedIps = Collections.synchronizedList(new ArrayList());
        progressLogger = new ProgressLogger();
        ticksThisFrame = 0;
        propertiesFile = new File("server.properties");
        properties = new Properties();
        genProperties = new GenProperties();
    }
    
    public VallaBexServer() {
        instance = this;
        try {
            // Gives the Swing console window the platform's native look; a failure is only printed
            // and startup continues.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns false on any write error; the stream is closed in finally either way, and a failed
     * close does not change the result.
     */
    public final boolean saveProperties() {
        FileOutputStream outputer = null;
        try {
            outputer = new FileOutputStream(propertiesFile);
            properties.store(outputer, "VallaBex Server Configuration");
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return false;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (outputer != null) {
                try {
                    outputer.close();
                } catch (IOException ex1) {
                    ex1.printStackTrace();
                }
            }
        }
        return true;
    }
    
    /**
     * On a first launch the file is missing, so this returns false and every field keeps its
     * default; run() then writes all of them out.
     */
    public final boolean loadProperties() {
        FileInputStream inputer = null;
        try {
            inputer = new FileInputStream(propertiesFile);
            properties.load(inputer);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return false;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (inputer != null) {
                try {
                    inputer.close();
                } catch (IOException ex1) {
                    ex1.printStackTrace();
                }
            }
        }
        return true;
    }
    
    public static void main(String[] args) throws FileNotFoundException {
        try {
            File logFile = new File("server.log");
            // With "nogui" the log goes to logs/latest.log, otherwise to server.log; mkdir simply
            // returns false when the folder already exists.
            if (Arrays.asList(args).contains("nogui")) {
                File logDir = new File("./logs/");
                logDir.mkdir();
                logFile = new File(logDir, "latest.log");
            }
            // Stops records from also reaching the root logger's handlers, so each line is printed
            // once by the console handler added here.
            logger.setUseParentHandlers(false);
            logHandler = new FileHandler(logFile.getCanonicalFile().toString());
            logHandler.setFormatter(new LogFormatter());
            Handler consoleHandler = new ConsoleHandler();
            consoleHandler.setFormatter(new LogFormatter());
            logger.addHandler(logHandler);
            logger.addHandler(consoleHandler);
            // From here on, printStackTrace output in this class is logged at SEVERE and
            // System.out text, such as the timer warnings in run(), at INFO.
            System.setErr(new PrintStream(new LoggerOutputStream(logger, Level.SEVERE)));
            System.setOut(new PrintStream(new LoggerOutputStream(logger, Level.INFO)));
        } catch (SecurityException ex) {
            File logFile = new File("failure.log");
            PrintStream fileLogger = new PrintStream(logFile);
            ex.printStackTrace(fileLogger);
            fileLogger.close();
        } catch (IOException ex) {
            File logFile = new File("failure.log");
            PrintStream fileLogger = new PrintStream(logFile);
            ex.printStackTrace(fileLogger);
            fileLogger.close();
        }
        VallaBexServer server = new VallaBexServer();
        // The GUI console is built unless "nogui" or "termonly" is given; run() shows it.
        if (!Arrays.asList(args).contains("nogui") && !Arrays.asList(args).contains("termonly")) {
            server.console = new ServerConsole(server);
        }
        // All server work happens on this thread and main returns at once.
        new Thread(server).start();
    }

    /**
     * @return the number of server ticks run so far
     */
    public static final long getTickCount() {
        return tickCount;
    }
    
    public void run() {
        try {
            if (running) {
                throw new RuntimeException("Already running!");
            }
            running = true;
            if (console != null) {
                console.setVisible(true);
            }
            logger.info("Server version 1.3_03 for Cliff Blaster a0.1.3_04");
            logger.info("Initializing server...");
            logger.info("Loading properties...");
            // The result is ignored: a missing or unreadable file just leaves the defaults in
            // place.
            loadProperties();
            try {
                // Each lookup falls back to the field's current value, so absent keys keep their
                // defaults.
                levelName = properties.getProperty("level-name", levelName);
                serverName = properties.getProperty("server-name", serverName);
                serverDesc = properties.getProperty("server-desc", serverDesc);
                serverIp = properties.getProperty("server-ip", serverIp);
                serverPort = Integer.parseInt(properties.getProperty("server-port", serverPort + ""));
                // For example, 70000 or -1 is replaced by 11411.
                if (serverPort < 0 || serverPort >= 65525) {
                    serverPort = 11411;
                }
                verifiedTimeout = Integer.parseInt(properties.getProperty("verified-timeout", verifiedTimeout + ""));
                // Keys are parsed in order, so a bad value such as max-players=abc throws here.
                // Every key after it then keeps its default, and the catch below logs the problem.
                maxPlayers = Short.parseShort(properties.getProperty("max-players", maxPlayers + ""));
                maxEntities = Short.parseShort(properties.getProperty("max-entities", maxEntities + ""));
                levelTick = Boolean.parseBoolean(properties.getProperty("level-tick", levelTick + ""));
                liquidTick = Boolean.parseBoolean(properties.getProperty("liquid-tick", liquidTick + ""));
                isPublic = Boolean.parseBoolean(properties.getProperty("is-public", isPublic + ""));
                verifyUsers = Boolean.parseBoolean(properties.getProperty("verify-users", verifyUsers + ""));
                verifyLocal = Boolean.parseBoolean(properties.getProperty("verify-local", verifyLocal + ""));
                colorNames = Boolean.parseBoolean(properties.getProperty("color-names", colorNames + ""));
                doGeoip = Boolean.parseBoolean(properties.getProperty("do-geoip", doGeoip + ""));
                canExplode = Boolean.parseBoolean(properties.getProperty("can-explode", canExplode + ""));
                canChainExplode = Boolean.parseBoolean(properties.getProperty("can-chain-explode", canChainExplode + ""));
                canDislodge = Boolean.parseBoolean(properties.getProperty("can-dislodge", canDislodge + ""));
                // A failed load of the generator settings takes the same path as a bad number.
                if (!genProperties.load(properties)) {
                    throw new NumberFormatException();
                }
            } catch (NumberFormatException ex) {
                logger.info("Invalid value in property file, generating new...");
            }
            // Every key is written back with the value now in use, so missing keys are added and
            // invalid entries are replaced when the file is saved below.
            properties.setProperty("level-name", levelName);
            properties.setProperty("server-name", serverName);
            properties.setProperty("server-desc", serverDesc);
            properties.setProperty("server-ip", serverIp);
            properties.setProperty("server-port", serverPort + "");
            properties.setProperty("verified-timeout", verifiedTimeout + "");
            properties.setProperty("max-players", maxPlayers + "");
            properties.setProperty("max-entities", maxEntities + "");
            properties.setProperty("level-tick", levelTick + "");
            properties.setProperty("liquid-tick", liquidTick + "");
            properties.setProperty("is-public", isPublic + "");
            properties.setProperty("verify-users", verifyUsers + "");
            properties.setProperty("verify-local", verifyLocal + "");
            properties.setProperty("color-names", colorNames + "");
            properties.setProperty("do-geoip", doGeoip + "");
            properties.setProperty("can-explode", canExplode + "");
            properties.setProperty("can-chain-explode", canChainExplode + "");
            properties.setProperty("can-dislodge", canDislodge + "");
            genProperties.store(properties);
            pluginManager.loadPlugins();
            saveProperties();
            File file = new File(levelName);
            // A null result is treated as a failed load.
            World loadedLevel = LevelFile.load(file);
            boolean loaded = loadedLevel != null;
            if (loaded) {
                level = new ServerWorld(loadedLevel);
                setupLevel();
            }
            if (loaded) {
                logger.info("Successfully loaded level " + levelName + "!");
            } else {
                logger.warning("Failed to load level " + levelName + "!");
                if (file.exists()) {
                    // The random numeric suffix keeps earlier corrupt copies from being
                    // overwritten; the rename result is not checked.
                    file.renameTo(new File(levelName + "." + new Random().nextLong() + ".corrupt"));
                }
                logger.info("Generating new...");
                World old = level;
                // Builds a new level from the generator settings, reporting progress through
                // progressLogger.
                level = new ServerWorld(genProperties, progressLogger);
                if (old != null) {
                    old.clearPending();
                }
                setupLevel();
            }
            // Saving right away puts a loaded or freshly generated level on disk before any player
            // joins.
            saveLevel();
            loadBannedIps();
            loadBans();
            loadOps();
            // The listener and the other threads start only after the level and the op and ban
            // lists are ready, so the first connection sees them.
            connectionListener = new ConnectionListener(this);
            listenerThread = new Thread(connectionListener);
            consoleThread.start();
            listenerThread.start();
            heartbeatThread.start();
            if (!verifyUsers) {
                logger.warning("##########VERIFY USERS IS TURNED OFF##########");
                logger.warning("This means players will not be verified online!");
                logger.warning("Anyone can join as any username!");
                logger.warning("(And can impersonate YOU!)");
                logger.warning("##############################################");
            }
            while (running) {
                // Each frame sleeps 33 ms and then runs up to four 43 ms ticks, so a backlog is
                // caught up gradually.
                Thread.sleep(33L);
                ticksThisFrame = 0;
                while (true) {
                    // Consumes one pending tick on each inner pass; on the first pass of a fresh
                    // backlog the count is still zero here.
                    if (timer.pauseTime > 0L) {
                        timer.pauseTime -= 1L;
                    }
                    timer.startTime = System.currentTimeMillis();
                    // Example: lastTime 1000 and startTime 1100 give 100 / 43 = 2 pending ticks,
                    // and lastTime moves to 1100 - 14 = 1086. Two ticks run, and the third pass
                    // finds the count at zero and breaks.
                    if (timer.lastTime < timer.startTime - 43L) {
                        timer.pauseTime = (timer.startTime - timer.lastTime) / 43L;
                        timer.lastTime = timer.startTime - (timer.startTime - timer.lastTime) % 43L;
                    }
                    // More than 200 pending ticks means the clock jumped over 8600 ms, so the
                    // backlog is dropped instead of replayed.
                    if (timer.pauseTime > 200L) {
                        System.out.println("Time moving too fast! Did the system time change or is the game overloaded?");
                        System.out.println("Moving time forward " + timer.pauseTime + " ticks");
                        timer.pauseTime = 0L;
                    } else if (timer.pauseTime < 0L) {
                        System.out.println("Time moved backwards! Did the system time change?");
                        System.out.println("Moving time backwards " + (-timer.pauseTime) + " ticks");
                        timer.pauseTime = 0L;
                    }
                    // run at most 4 ticks per frame
                    if (timer.pauseTime <= 0L || ticksThisFrame >= 4) {
                        break;
                    }
                    tickCount++;
                    ticksThisFrame++;
                    // saveLevel() takes the same lock, so a save from stop() never meets a
                    // half-done tick.
                    synchronized (this) {
                        level.tick();
                        scheduler.tickAll();
                    }
                    // 4500 ticks of 43 ms is about 193.5 seconds between autosaves; the save event
                    // is sent after the save.
                    if (tickCount % 4500L == 0L) {
                        saveLevel();
                        pluginManager.dispatchEvent(new ServerSaveEvent());
                    }
                    // Refreshes the GUI console every tenth tick, only when one exists.
                    if (tickCount % 10L == 0L && console != null) {
                        console.refresh();
                    }
                    // Sent once per tick, after the locked world update.
                    pluginManager.dispatchEvent(new ServerTickEvent());
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            shutdown();
        }
    }
    
    /**
     * Runs after the loop ends for any reason. It stops the input threads and plugins, logs "Shut
     * down!" before the file handler is closed, then saves the op and ban lists and ends the
     * process.
     */
    private void shutdown() {
        consoleThread.interrupt();
        // Null when startup failed before the listener, or the log file, was made.
        if (connectionListener != null) {
            connectionListener.stop();
            listenerThread.interrupt();
        }
        pluginManager.destroyPlugins();
        logger.info("Shut down!");
        if (logHandler != null) {
            logHandler.close();
        }
        saveBannedIps();
        saveBans();
        saveOps();
        // Exits with status 0 even after a failure, which also ends the console and heartbeat
        // threads.
        System.exit(0);
    }
    
    /**
     * Drains the handler list under its lock, removing each handler before disconnecting it, so a
     * later removePlayer for it finds nothing. The level is saved before running is cleared; the
     * loop then exits after its current frame and shutdown() follows.
     */
    public final void stop() {
        logger.info("Shutting down...");
        synchronized (handlers) {
            while (!handlers.isEmpty()) {
                ServerHandler h = (ServerHandler) handlers.remove(0);
                h.disconnect("Server shut down");
            }
        }
        saveLevel();
        running = false;
    }
    
    /**
     * Must run after every level assignment: it clears level.player, binds a new scheduler to this
     * level and resets the tick timer.
     */
    private void setupLevel() {
        if (level.player != null) {
            level.player = null;
        }
        scheduler = new TaskScheduler(level);
        timer.reset();
    }
    
    /**
     * Shares the lock with the tick block in run(). It writes to a .tmp file first, so a failed
     * write leaves the previous level file untouched.
     */
    private synchronized boolean saveLevel() {
        logger.info("Saving level " + levelName + "...");
        File file = new File(levelName);
        File tmpFile = new File(levelName + ".tmp");
        if (LevelFile.save(level, tmpFile)) {
            logger.info("Saved!");
            // The old file is deleted first because renaming onto an existing file can fail on
            // some platforms.
            file.delete();
            tmpFile.renameTo(file);
            return true;
        } else {
            logger.info("Failed! Reverting temporary file...");
            tmpFile.delete();
            return false;
        }
    }
    
    /**
     * A case-insensitive exact match is returned. Otherwise a single prefix match is returned, and
     * two or more give null. With "Alan", "Alex", "Al", "al" gives "Al" and "ale" gives "Alex".
     */
    public static ServerHandler findPlayer(String name) {
        // An exact match returns at once even after prefix matches. An empty name is a prefix of
        // every name, so it finds the only player or, with two or more, null.
        ServerHandler player = null;
        boolean ambiguous = false;
        synchronized (handlers) {
            for (int i = 0; i < handlers.size(); i++) {
                ServerHandler p2 = (ServerHandler) handlers.get(i);
                if (p2.getPlayerName().equalsIgnoreCase(name)) {
                    return p2;
                } else if (p2.getPlayerName().toLowerCase().startsWith(name.toLowerCase())) {
                    ambiguous = player != null;
                    player = p2;
                }
            }
        }
        return ambiguous ? null : player;
    }

    /**
     * The command runs only when dispatchEvent returns true; a null handler marks the console,
     * which is logged without a player name.
     */
    public final void handleCommand(final String cmd, final ServerHandler handler) {
        if (pluginManager.dispatchEvent(new ServerCommandEvent(handler, cmd))) {
            if (handler == null) {
                logger.info("COMMAND: " + cmd);
            } else {
                logger.info(handler.getPlayerName() + " COMMAND: " + cmd);
            }
            // A command of only spaces splits to an empty array, which the length check skips; ""
            // splits to one empty word and is reported as invalid.
            String[] args = cmd.split(" ");
            if (args.length > 0) {
                // Only the first word is lowercased for the lookup; the full args array, including
                // that word, goes to the command unchanged.
                Command command = (Command) commands.commands.get(args[0].toLowerCase());
                if (command != null) {
                    // Permission is checked before execute; execute returning false prints the
                    // command's usage.
                    if (!command.hasPermission(args, handler)) {
                        CommandRegistry.sendMessage(handler, "You do not have permission for this command", ChatColor.RED);
                    } else {
                        if (!command.execute(args, handler)) {
                            CommandRegistry.sendMessage(handler, "Usage:", ChatColor.CYAN);
                            command.printUsage(args, handler);
                        }
                    }
                } else {
                    CommandRegistry.sendMessage(handler, "Command \"" + args[0] + "\" is invalid", ChatColor.BRIGHT_RED);
                }
            }
        }
    }
    
    public static List getPlayers() {
        // Returns a read-only view, not a copy, so later additions and removals show through it.
        return Collections.unmodifiableList(handlers);
    }
    
    public static void removePlayer(ServerHandler handler) {
        // synchronize the removal and iterating
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }
    
    public static void addPlayer(ServerHandler handler) {
        // synchronize the addition and iteration
        synchronized (handlers) {
            handlers.add(handler);
        }
    }
    
    /**
     * A null exclude sends the packet to every connected handler.
     */
    public static void broadcast(Packet pkt, ServerHandler exclude) {
        synchronized (handlers) {
            for (int i = 0; i < handlers.size(); i++) {
                ServerHandler h = (ServerHandler) handlers.get(i);
                if (h != exclude) {
                    h.sendPacket(pkt);
                }
            }
        }
    }

    public static void broadcastToLevel(Packet pkt, ServerHandler exclude, World loadedLevel) {
        synchronized (handlers) {
            for (int i = 0; i < handlers.size(); i++) {
                ServerHandler h = (ServerHandler) handlers.get(i);
                if (h != exclude) {
                    // Sends only to handlers whose level equals the given one.
                    if (h.getLevel().equals(loadedLevel)) {
                        h.sendPacket(pkt);
                    }
                }
            }
        }
    }

}
