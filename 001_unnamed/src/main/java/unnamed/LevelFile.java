/*
 * Loads and saves World levels as GZIP files and also holds two string helpers. load first tries
 * readLevel, whose layout is three int dimensions and the tile bytes, followed by an optional
 * tagged section with seed, spawn, entities and player. If that throws an IOException, load falls
 * back to loadLegacy, which tries the headered layout of loadCompressed and then a fixed-size raw
 * tile dump. Each successful load path ends with removeInvalidTiles and computeHeightMap. save
 * writes the readLevel layout through writeLevel, using the same tag names that readLevel reads
 * back. The hashing and random-string helpers take no part in level I/O.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class LevelFile {
	
	/**
	 * Times in milliseconds; the constructor and reset both set startTime and lastTime to the same
	 * current time.
	 */
	public long startTime = 0L;
	public long lastTime = 0L;
	public long pauseTime = 0L;

	public LevelFile() {
		this.lastTime = System.currentTimeMillis();
		this.startTime = lastTime;
	}
	
	public void reset() {
		this.lastTime = System.currentTimeMillis();
		this.startTime = lastTime;
	}
	
	// replaces block 23 with a variant chosen by the block beneath it
	private static void resolveBlocks(World level) {
        byte below;
		// y starts at 1 because each cell reads the tile one layer below it, so the bottom layer
		// is never changed.
		for (int y = 1; y < level.height; y++) {
			for (int z = 0; z < level.length; z++) {
				for (int x = 0; x < level.width; x++) {
					// Tile index is x + width * (z + length * y), as in World; with width 4, length
					// 4, x 1, y 2, z 3 that is 45.
					if (level.tiles[x + level.width * (z + level.length * y)
							] == (byte) 23) {
						below = level.tiles[x + level.width * (z + level.length * (y - 1))];
						if (below == Block.STONE.id) {
							level.tiles[x + level.width * (z + level.length * y)] = (byte) Block.BLOCK_55.id;
						} else if (below == Block.LAVA.id) {
							level.tiles[x + level.width * (z + level.length * y)] = (byte) Block.BLOCK_57.id;
						} else if (below == Block.BLOCK_5.id) {
							level.tiles[x + level.width * (z + level.length * y)] = (byte) Block.BLOCK_56.id;
						} else {
							// Every other block underneath, apart from the three checked above,
							// gives BLOCK_54.
							level.tiles[x + level.width * (z + level.length * y)
									] = (byte) Block.BLOCK_54.id;
						}
					}
				}
			}
		}
        // Build tools in the hotbar holding id 23 get the same default, BLOCK_54; null slots fail
        // the instanceof test and are skipped.
        for (Tool tool : level.player.hotbar) {
            if (tool instanceof BuildTool && ((BuildTool) tool).blockId == 23) {
                ((BuildTool) tool).blockId = Block.BLOCK_54.id;
            }
        }
		// Unlike the hotbar, the inventory is checked for null before it is scanned.
		if (level.player.inventory != null) {
			for (Tool tool : level.player.inventory) {
				if (tool instanceof BuildTool && ((BuildTool) tool).blockId == 23) {
					((BuildTool) tool).blockId = Block.BLOCK_54.id;
				}
			}
		}
	}
	
	/**
	 * Any IOException from readLevel, such as a short tile array or dimensions refused by
	 * allocateTiles, sends the file to loadLegacy; any other exception is printed and gives null.
	 * The stream is closed in finally on every path.
	 */
	public static World load(File file) {
        FileInputStream fis = null;
		try {
			World level = readLevel(fis = new FileInputStream(file));
			level.removeInvalidTiles();
			level.computeHeightMap();
			return level;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			// loadLegacy opens the file again by itself, so the partly read stream here only needs
			// closing.
			return loadLegacy(file);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns true once writeLevel has finished the GZIP data and false on any printed exception;
	 * the file stream is closed either way.
	 */
	public static boolean save(World level, File file) {
        FileOutputStream fos = null;
		try {
			writeLevel(level, fos = new FileOutputStream(file));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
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
	}
	
	/**
	 * Tries two formats in turn: the headered one of loadCompressed, then, if that gives null, a
	 * bare GZIP stream of tiles with a fixed size of 256 by 64 by 256, which is 4,194,304 bytes.
	 */
	private static World loadLegacy(File file) {
        World level = loadCompressed(file);
		if (level != null) {
			return level;
		}
        DataInputStream dis = null;
		try {
			dis = new DataInputStream(new GZIPInputStream(new FileInputStream(file)));
			level = new World();
			level.width = 256;
			level.height = 64;
			level.length = 256;
			level.tiles = new byte[level.width * level.height * level.length];
			// readFully throws EOFException if the stream holds fewer bytes than that, and the
			// method then returns null.
			dis.readFully(level.tiles);
			remapBlocks(level);

			level.removeInvalidTiles();
			level.computeHeightMap();
			return level;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Rewrites legacy ids 6, 8, 9, 10 and 11 to the current ids of PLANT, WATER, STILL_WATER, LAVA
	 * and STILL_LAVA and leaves every other byte as it is. Each index is visited once, so a new id
	 * that equals one of the old ones is not mapped a second time.
	 */
	private static void remapBlocks(World level) {
		for (int i = 0; i < level.tiles.length; i++) {
            switch (level.tiles[i]) {
                case 6: {
                    level.tiles[i] = (byte) Block.PLANT.id;
                    break;
                }
                case 8: {
                    level.tiles[i] = (byte) Block.WATER.id;
                    break;
                }
                case 9: {
                    level.tiles[i] = (byte) Block.STILL_WATER.id;
                    break;
                }
                case 10: {
                    level.tiles[i] = (byte) Block.LAVA.id;
                    break;
                }
                case 11: {
                    level.tiles[i] = (byte) Block.STILL_LAVA.id;
                    break;
                }
            }
		}
	}

    /**
     * Reads the headered GZIP format. It expects a magic int, then a byte, two UTF strings and a
     * long, then width, length and height as shorts, then the tiles. A wrong magic or any
     * exception gives null, which lets loadLegacy try the raw layout next.
     */
    private static World loadCompressed(File file) {
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(new GZIPInputStream(new FileInputStream(file)));

            if (dis.readInt() != 0x271bb788) {
                return null;
            }
            // These header values are read only to step past them.
            dis.readByte();
            dis.readUTF();
            dis.readUTF();
            dis.readLong();

            World level = new World();

            // readShort is signed, so a stored size above 32767 comes back negative and
            // allocateTiles rejects it.
            level.width  = dis.readShort();
            level.length = dis.readShort();
            level.height = dis.readShort();
            level.tiles = allocateTiles(level);

            dis.readFully(level.tiles);

            remapBlocks(level);

            level.removeInvalidTiles();
            level.computeHeightMap();

            return level;
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if(dis != null) {
                try {
                    dis.close();
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
	
	private static World readLevel(InputStream stream) throws IOException {
        CompoundTag root;
        DataInputStream dis = new DataInputStream(new GZIPInputStream(stream));
        World level = new World();
        // Each dimension is stored as an int but narrowed to short; 40000 becomes -25536, which
        // allocateTiles then rejects with an IOException.
        level.width = (short) dis.readInt();
        level.length = (short) dis.readInt();
        level.height = (short) dis.readInt();
        level.tiles = allocateTiles(level);
        dis.readFully(level.tiles);
        // From here on the data is optional. If the stream ends, lacks the marker or has no
        // compound root, the level still comes back with just its tiles; other IOExceptions still
        // reach load.
        try {
            if (dis.readInt() != 0x43424c56) {
                return level;
            }
            // writeLevel only writes version 1; a higher version just prints a warning, and
            // parsing goes on.
            int version = dis.readInt();
            if (version > 1) {
                System.out.println("Version is newer! Might have problems loading!");
            }

            Tag rootTag;
            if (!((rootTag = Tag.readTag(dis)) instanceof CompoundTag)) {
                return level;
            }
            root = (CompoundTag) rootTag;

            Tag seedTag;
            // A missing seed, or one stored under another tag type, gives -1.
            level.seed = ((seedTag = ((Tag) ((TreeMap) root.value)
                    .get("seed"))) == null || !(seedTag instanceof LongTag)) ? -1L : (Long) seedTag.value;
            level.hasBounds = root.getBoolean("hasBounds", false);
            level.spawnSet = root.getBoolean("spawnset", false);
            if (level.spawnSet) {
                level.spawnX = root.getFloat("xs", 0.0F);
                // ys defaults to 128 above the top, for example 192 when height is 64.
                level.spawnY = root.getFloat("ys", level.height + 128.0F);
                level.spawnZ = root.getFloat("zs", 0.0F);
                level.spawnYaw = root.getFloat("rxs", 0.0F);
                level.spawnPitch = root.getFloat("rys", 0.0F);
            }
            if (root.hasType("entities", ListTag.class)) {
                for (Object tag : ((ListTag) root.get("entities"))) {// value = ArrayList
                    int id;
                    if (tag instanceof CompoundTag) {
                        // Only compound entries with an id from 0 to 5 are built; writeLevel
                        // stores each entity's index in EntityFactory.entityClasses as this id.
                        if ((id = ((CompoundTag) tag).getInt("id", -1)) >= 0 && id < 6) {
                            // Failures are caught per entity, so one bad entry is skipped and the
                            // others still load.
                            try {
                                CompoundTag compoundTag = (CompoundTag)tag;
                                boolean addToLevel = true;
                                Entity entity = EntityFactory.createEntity(id, level);

                                entity.x = compoundTag.getFloat("x", 0.0F);
                                // 0.2 is added to the saved y on every load, so a stored 10.0
                                // comes back as 10.2.
                                entity.y = compoundTag.getFloat("y", level.height + 128.0F) + 0.2F;
                                entity.z = compoundTag.getFloat("z", 0.0F);
                                entity.yaw = compoundTag.getFloat("rx", 0.0F);
                                entity.pitch = compoundTag.getFloat("ry", 0.0F);
                                entity.velX = compoundTag.getFloat("xd", 0.0F);
                                entity.velY = compoundTag.getFloat("yd", 0.0F);
                                entity.velZ = compoundTag.getFloat("zd", 0.0F);
                                entity.onGround = compoundTag.getBoolean("ground", false);

                                if (compoundTag.hasType("xt", CompoundTag.class)) {
                                    // The result of loadState decides whether the entity is kept;
                                    // without an xt tag it is always kept.
                                    addToLevel = entity.loadState((CompoundTag) compoundTag.get("xt"));
                                }

                                if (addToLevel) {
                                    level.entities.add(entity);
                                }
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            if (root.hasType("player", CompoundTag.class)) {
                int i;
                Tag t;
                CompoundTag tag = (CompoundTag) root.get("player");
                Player player = new Player(level);
                player.x = tag.getFloat("x", 0.0F);
                player.y = tag.getFloat("y", level.height + 128.0F) + 0.2F;
                player.z = tag.getFloat("z", 0.0F);
                player.yaw = tag.getFloat("rx", 0.0F);
                player.pitch = tag.getFloat("ry", 0.0F);
                player.velX = tag.getFloat("xd", 0.0F);
                player.velY = tag.getFloat("yd", 0.0F);
                player.velZ = tag.getFloat("zd", 0.0F);
                player.onGround = tag.getBoolean("ground", false);
                player.selectedSlot = tag.getInt("hotbaridx", 0);
                if (tag.hasType("hotbar", ListTag.class)) {
                    ArrayList listTag;
                    ListTag list = (ListTag) tag.get("hotbar");
                    // An empty hotbar list leaves player.hotbar untouched; otherwise the array is
                    // resized to the saved slot count, in list order.
                    if ((i = list.count()) > 0) {
                        listTag = (ArrayList) list.value;
                        player.hotbar = new Tool[i];
                        for (i = 0; i < player.hotbar.length; i++) {
                            // EndTag entries are the empty slots that writeLevel writes for null
                            // tools.
                            if (((Tag) listTag.get(i)).isEnd()) {
                                player.hotbar[i] = null;
                            } else if ((t = (Tag) listTag.get(i)) instanceof CompoundTag) {
                                try {
                                    CompoundTag toolTag = (CompoundTag) t;
                                    int binId;
                                    // A missing or unknown binId leaves the slot null, and an
                                    // exception from readFrom also clears it while loading carries
                                    // on.
                                    if ((binId = toolTag.getInt("binId", -1)) >= 0
                                            && ToolType.fromId(binId) != null) {
                                        Tool tool = ToolType.createTool(ToolType.fromId(binId));
                                        tool.readFrom(toolTag);
                                        player.hotbar[i] = tool;
                                    }
                                } catch(Exception e) {
                                    e.printStackTrace();
                                    player.hotbar[i] = null;
                                }
                            }
                        }
                    }
                }
                // Any version other than 1 runs resolveBlocks, and only when a player tag is
                // present.
                if (version != 1) {
                    resolveBlocks(level);
                }
            }
        } catch (EOFException e) {
            // The stream ended before the optional data; the tiles already read are kept.
            System.out.println("Legacy format detected");
        } catch (InvalidTagException e) {
            System.out.println("Error parsing main level data, returning bare level info");
            e.printStackTrace();
        }
        return level;
    }
	
	/**
	 * Multiplies in long so a product past the int range is caught: 2000 by 1000 by 2000 gives
	 * 4,000,000,000, above 2,147,483,647, and throws. Negative sizes also throw, while a zero size
	 * gives an empty array. The IOException is what lets load fall back to the legacy readers.
	 */
	private static byte[] allocateTiles(World level) throws IOException {
		long size = (long) level.width * level.height * level.length;
		if (level.width < 0 || level.height < 0 || level.length < 0 || size > Integer.MAX_VALUE) {
			throw new IOException("Invalid level dimensions: " + level.width + "x" + level.height + "x" + level.length);
		}
		return new byte[(int) size];
	}
	
	/**
	 * Writes the layout that readLevel expects: GZIP over width, length and height as ints, the
	 * tile bytes, the marker, version 1, and then one compound tag. Always returns true; failures
	 * come out as IOException.
	 */
	private static boolean writeLevel(World level, OutputStream stream) throws IOException {
        CompoundTag compoundTag;
        ListTag hotbar;
        Tool tool;
        CompoundTag binTag;
        ListTag entityList;
        CompoundTag saveTag;
        GZIPOutputStream gos = new GZIPOutputStream(stream);
        DataOutputStream dos = new DataOutputStream(gos);
        dos.writeInt(level.width);
        dos.writeInt(level.length);
        dos.writeInt(level.height);
        dos.write(level.tiles);
        // Version 1 makes a reload skip resolveBlocks.
        dos.writeInt(0x43424c56);
        dos.writeInt(1);
        (compoundTag = new CompoundTag()).put("seed", new LongTag(level.seed));
        compoundTag.putBoolean("hasBounds", level.hasBounds);
        compoundTag.putBoolean("spawnset", level.spawnSet);
        if (level.spawnSet) {
            System.out.println("Spawn set!");
            compoundTag.putFloat("xs", level.spawnX);
            compoundTag.putFloat("ys", level.spawnY);
            compoundTag.putFloat("zs", level.spawnZ);
            compoundTag.putFloat("rxs", level.spawnYaw);
            compoundTag.putFloat("rys", level.spawnPitch);
        }
        entityList = new ListTag();
        int i;
        List entityClasses = Arrays.asList(EntityFactory.entityClasses);
        for (Entity e : (ArrayList<Entity>) level.entities) {
            // An entity whose class is not in EntityFactory.entityClasses is not saved at all.
            if ((i = entityClasses.indexOf(e.getClass())) >= 0) {
                (saveTag = new CompoundTag()).putInt("id", i);
                saveTag.putFloat("x", e.x);
                saveTag.putFloat("y", e.y);
                saveTag.putFloat("z", e.z);
                saveTag.putFloat("rx", e.yaw);
                saveTag.putFloat("ry", e.pitch);
                saveTag.putFloat("xd", e.velX);
                saveTag.putFloat("yd", e.velY);
                saveTag.putFloat("zd", e.velZ);
                saveTag.putBoolean("ground", e.onGround);
                CompoundTag t = new CompoundTag();
                // saveState fills the xt compound that readLevel later passes back to loadState.
                e.saveState(t);
                saveTag.put("xt", t);
                entityList.add(saveTag);
            }
        }
        compoundTag.put("entities", entityList);
        if (level.player != null) {
            (saveTag = new CompoundTag()).putFloat("x", level.player.x);
            saveTag.putFloat("y", level.player.y);
            saveTag.putFloat("z", level.player.z);
            saveTag.putFloat("rx", level.player.yaw);
            saveTag.putFloat("ry", level.player.pitch);
            saveTag.putFloat("xd", level.player.velX);
            saveTag.putFloat("yd", level.player.velY);
            saveTag.putFloat("zd", level.player.velZ);
            saveTag.putBoolean("ground", level.player.onGround);
            saveTag.putInt("hotbaridx", level.player.selectedSlot);
            hotbar = new ListTag();
            // Null slots become EndTags so that slot positions survive a reload.
            for (Tool e : level.player.hotbar) {
                if ((tool = e) == null) {
                    hotbar.add(new EndTag());
                    continue;
                }
                (binTag = new CompoundTag()).putInt("binId", tool.type.id);
                tool.writeTo(binTag);
                hotbar.add(binTag);
            }
            saveTag.put("hotbar", hotbar);
            compoundTag.put("player", saveTag);
        }
        compoundTag.write(dos);
        // finish writes the GZIP trailer without closing the stream; save closes the file
        // afterwards.
        gos.finish();
        return true;
	}
	
	/**
	 * Returns the SHA-256 of the string's bytes in the platform default charset as 64 lowercase
	 * hex digits; a missing algorithm is rethrown unchecked.
	 */
	public static String sha256Hex(String data) {
	    try {
	        MessageDigest md = MessageDigest.getInstance("SHA-256");
	        md.update(data.getBytes());
	        byte[] sum = md.digest();
	        StringBuilder sb = new StringBuilder(2 * sum.length);
            String d;
	        for (int i = 0; i < sum.length; i++) {
	        	// toHexString drops leading zeros, so the byte 0x0A gives a and is padded to 0a.
	        	if ((d = Integer.toHexString(0xFF & sum[i]))
	        			.length() == 1) {
	        		sb.append('0');
	        	}
	            sb.append(d);
	        }
	        return sb.toString();
	    } catch (NoSuchAlgorithmException e) {
	        throw new RuntimeException(e);
	    }
	}
	
	/**
	 * Builds a string of length characters, each picked by SecureRandom from the 62 letters and
	 * digits in charset; a length of zero or less returns an empty string.
	 */
	public static String randomString(int length) {
		SecureRandom rng = new SecureRandom();
		String charset = "qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM1234567890";
		String s = "";
		for (int i = 0; i < length; i++) {
			s += charset.charAt(rng.nextInt(charset.length()));
		}
		return s;
	}

}
