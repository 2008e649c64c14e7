/*
 * Keeps one level's settings, allowed-block list and connected players next to its loaded block
 * data, and moves them to and from three files in the worlds directory: name.properties, name.dat
 * and name.ald. The static load builds an instance from disk, reads the block list and, when the
 * level may be compressed, gzips its blocks in memory straight away. compress and decompress swap
 * level.blocks between raw and gzip form under the level's lock, and levelIsCompressed records
 * which form it holds. store writes all three files, but only while the blocks are raw.
 */
package com.ixrolor.polyterra;

import com.vallabex.game.api.abstraction.Level;
import com.vallabex.game.api.abstraction.LevelLoader;
import com.vallabex.game.api.abstraction.Server;
import com.vallabex.game.net.ServerHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Class to store metadata on loadable levels
 *
 */
public class LevelData {

	public final Level level;
	
	final private File worldDir;

	public final String levelName;
	/**
	 * Starts equal to levelName; load replaces it with the "disp" property when that property is
	 * present.
	 */
	public String levelDisplayName;

	public boolean ticks = true;
	public boolean autoload = false;
	public boolean hypersprint = false;
	public boolean flying = false;
	public String motd = "A nice level";
	private final MainPlugin plugin;
	
	/**
	 * True while level.blocks holds gzip bytes rather than one byte per block; store refuses to
	 * write in that state.
	 */
	boolean levelIsCompressed = false;
	/**
	 * Read from the "cancompress" property; compress does nothing unless it is set.
	 */
	boolean levelCanCompress = false;
	
	/**
	 * Null means no .ald file has been read successfully; saveAllowedBlocks then writes nothing.
	 */
	ArrayList<Integer> allowedBlocks = null;
	
	/**
	 * ListCommand counts this set, and PlayerDisconnectListener removes players from it and
	 * compresses the level when its size reaches zero.
	 */
	Set<ServerHandler> connectedPlayers = Collections.synchronizedSet( new HashSet<ServerHandler>() );

	public LevelData(Level level, File worldDir, String levelName, MainPlugin plugin) {
		this.levelDisplayName = levelName;
		this.level = level;
		this.worldDir = worldDir;
		this.levelName = levelName;
		this.plugin = plugin;
	}
	
	/**
	 * Holding the level's lock, it first asks the plugin to save this level and then joins
	 * whatever save thread exists. The ask does nothing if a save thread is already recorded.
	 * Either way, any save finishes before the raw blocks are replaced by their gzip form.
	 */
	public void compress() throws InterruptedException {
		synchronized(level) {
			if (levelCanCompress && !levelIsCompressed) {
				try {
					plugin.startSaving(this);
					plugin.waitForSaveThread();
					// Set before the gzip step; the catch below resets it, and level.blocks is
					// reassigned only after the stream has closed, so a failure leaves the blocks
					// unchanged.
					levelIsCompressed = true;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
				    DataOutputStream dos = new DataOutputStream( new GZIPOutputStream(baos) );
				    dos.write(level.blocks);
					// Closing the data stream finishes the gzip stream and writes its trailer;
					// reading baos before this would give incomplete output.
					dos.close();
					baos.close();
					level.blocks = baos.toByteArray();
				} catch (IOException ex) {
					levelIsCompressed = false;
				}
			}
		}
	}
	
	/**
	 * Inverse of compress: inflates level.blocks into a new array sized width*height*length, for
	 * example 64*64*64 = 262144 bytes. readFully fails if the stream holds fewer bytes; on that or
	 * any other IOException the gzip bytes and the flag stay as they were.
	 */
	public void decompress() {
		synchronized(level) {
			if (levelIsCompressed) {
				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(level.blocks);
					DataInputStream dis = new DataInputStream( new GZIPInputStream(bais) );
				    byte[] blockBuffer = new byte[level.width * level.height * level.length];
				    dis.readFully(blockBuffer);
					level.blocks = blockBuffer;
					dis.close();
					bais.close();
					levelIsCompressed = false;
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved first. The trailing
	 * separator stops a sibling such as "worldsX/a.dat" from passing as inside "worlds"; any
	 * IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns null when the name would leave worldDir or when LevelLoader cannot read name.dat. A
	 * missing or unreadable properties file is not an error: the empty Properties makes every
	 * getProperty below fall back to the field defaults.
	 */
	public static LevelData load(String levelName, File worldDir, MainPlugin plugin) {
		if (!isInsideDir(worldDir, new File(worldDir, levelName + ".dat"))
				|| !isInsideDir(worldDir, new File(worldDir, levelName + ".properties"))) {
			return null;
		}
		File dataToLoad = new File(worldDir, levelName + ".properties");
		Properties properties = new Properties();
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(dataToLoad);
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

		File levelToLoad = new File(worldDir, levelName + ".dat");
		Level level = LevelLoader.loadFile(levelToLoad);
		if (level != null) {
			// Aligns the level's own name with the name its file was found under.
			level.name = levelName;
			LevelData data = new LevelData(level, worldDir, levelName, plugin);
			data.motd = properties.getProperty("motd", data.motd);
			data.levelDisplayName = properties.getProperty("disp", levelName);

			try {
				data.autoload = Boolean.parseBoolean(properties.getProperty("autoload", data.autoload + ""));
				data.ticks = Boolean.parseBoolean(properties.getProperty("ticks", data.ticks + ""));
				data.levelCanCompress = Boolean.parseBoolean(properties.getProperty("cancompress", data.levelCanCompress + ""));
				data.hypersprint = Boolean.parseBoolean(properties.getProperty("hypersprint", data.hypersprint + ""));
				data.flying = Boolean.parseBoolean(properties.getProperty("flying", data.flying + ""));
			} catch (Exception ex) {
			}
			
			// Reads name.ald before compressing, so the list is present whatever compress does.
			data.readAllowedBlocks();
			
			if (data.levelCanCompress) {
				try {
					data.compress();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return data;
		}
		return null;
	}
	
	/**
	 * Expects one decimal integer per line and skips blank lines. The field is assigned only after
	 * the whole file parses, so a bad line or a read error leaves the previous list, or null, in
	 * place; a missing file also leaves it untouched.
	 */
	public void readAllowedBlocks() {
		File allowedBlocks = new File(worldDir, levelName + ".ald");
		if (allowedBlocks.exists()) {
			BufferedReader reader = null;
			String read;
			try {
				ArrayList<Integer> allowedList = new ArrayList<Integer>();
				reader = new BufferedReader( new FileReader(allowedBlocks) );
				while( (read = reader.readLine()) != null ) {
					if (read.trim().length() > 0) {
						allowedList.add(Integer.parseInt(read.replace("\r", "").replace("\n", "")));
					}
				}
				this.allowedBlocks = allowedList;
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Writes to the directory passed in, not to the worldDir field, overwriting name.ald with one
	 * number per line in list order.
	 */
	public void saveAllowedBlocks(File worldDir) {
		if (this.allowedBlocks == null) {
			return;
		}
		File allowedBlocks = new File(worldDir, levelName + ".ald");
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter( new FileWriter(allowedBlocks) );
			for (Integer i : this.allowedBlocks) {
				writer.write(i +"");
				writer.newLine();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes name.properties, name.ald and name.dat in that order, and returns true only when the
	 * level file is stored. It returns false without writing when the blocks are compressed, when
	 * either path leaves worldDir, or when the properties file cannot be written.
	 */
	public boolean store() {
		if (levelIsCompressed) {
			return false;
		}
		if (!isInsideDir(worldDir, new File(worldDir, levelName + ".dat"))
				|| !isInsideDir(worldDir, new File(worldDir, levelName + ".properties"))) {
			return false;
		}
		Server.log.info("[PolyTerra] Saving level " + levelName + "...");
		File dataToSave = new File(worldDir, levelName + ".properties");
		Properties properties = new Properties();

		// These keys match the ones load reads, so a stored level reloads with the same settings.
		properties.setProperty("motd", motd);
		properties.setProperty("disp", levelDisplayName);
		properties.setProperty("ticks", ticks + "");
		properties.setProperty("autoload", autoload + "");
		properties.setProperty("cancompress", levelCanCompress+"");
		properties.setProperty("hypersprint", hypersprint + "");
		properties.setProperty("flying", flying + "");

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(dataToSave);
			properties.store(fos, "PolyTerra level data");

		} catch (Exception ed) {
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Failures here are only printed; they do not change the return value.
		saveAllowedBlocks(worldDir);

		File levelToSave = new File(worldDir, levelName + ".dat");
		boolean ret = LevelLoader.storeFile(levelToSave, level);
		if (ret) {
			Server.log.info("[PolyTerra] Saved!");
			return true;
		} else {
			Server.log.info("[PolyTerra] Failed!");
			return false;
		}
	}
}
