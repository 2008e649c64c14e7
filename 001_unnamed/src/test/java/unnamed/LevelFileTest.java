/*
 * Checks that levels survive a save and load, both through a running test server that saves on
 * stop and loads on start, and directly through LevelFile.save and LevelFile.load on in-memory
 * worlds. An unreadable file must be renamed aside with its bytes kept while a fresh level takes
 * its place. Three byte layouts are also assembled by hand with DataOutputStream, gzipped into a
 * temp file by gzip(), and loaded to check sizes, tile ids and id remapping.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.vallabex.game.level.gen.GenProperties;
import com.vallabex.game.level.gen.GenType;
import com.vallabex.game.net.TestClient;
import com.vallabex.game.net.TestServer;
import com.vallabex.game.net.packet.Packet11EntityReplication;
import com.vallabex.game.net.packet.Packet5PlayerSpawn;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/** Saving and loading levels. */
public class LevelFileTest {

	@Test
	public void aSavedLevelLoadsAgainWithItsSeedSpawnAndEntities() throws Exception {
		try (TestServer server = new TestServer("generator=FLAT", "plants-gen=false", "caves-gen=false")) {
			// Written before start so the server reads it when it boots.
			server.write("ops.txt", "alice");
			server.start();
			long seed;
			try (TestClient alice = new TestClient(server.port, "alice").joined()) {
				// The seed comes from the level size data the client received when it joined, and
				// is compared after the restart.
				seed = alice.size.seed;
				alice.moveTo(20.5f, 40, 21.5f);
				alice.chat("/setspawn");
				alice.awaitChat("Set spawn point!");
				// An entity replication with class id 5 at y 40 is sent; the awaited echo shows
				// the server accepted it before the client leaves.
				Packet11EntityReplication sign = new Packet11EntityReplication();
				sign.entityClassId = 5;
				sign.y = 40;
				alice.send(sign);
				alice.await(Packet11EntityReplication.class, p -> p.entityClassId == 5);
			}
			// Stopping saves the level; afterwards no .tmp file may be left beside it.
			server.stop();
			server.waitFor("Saved!");
			assertTrue(!server.file("server-level.lvl.tmp").exists());
			// The same server directory is started again, so the saved file is the one loaded.
			server.start();
			server.waitFor("Successfully loaded level server-level.lvl!");
			try (TestClient bob = new TestClient(server.port, "bob").joined()) {
				assertEquals(seed, bob.size.seed);
				// The spawn packet with id 0 must carry the x and z set by /setspawn.
				Packet5PlayerSpawn spawn = bob.await(Packet5PlayerSpawn.class, p -> p.id == 0);
				assertEquals(20.5f, spawn.x, 0);
				assertEquals(21.5f, spawn.z, 0);
				bob.await(Packet11EntityReplication.class, p -> p.entityClassId == 5);
			}
		}
	}

	@Test
	public void anUnreadableLevelIsSetAsideAndANewOneMade() throws Exception {
		try (TestServer server = new TestServer()) {
			server.write("server-level.lvl", "not a level");
			server.start();
			server.waitFor("Failed to load level");
			// Exactly one file named server-level.lvl.<something>.corrupt must exist and hold the
			// original bytes, and a loadable level must now sit at the original name.
			File[] corrupt = server.dir.listFiles((d, n) -> n.startsWith("server-level.lvl.") && n.endsWith(".corrupt"));
			assertEquals(1, corrupt.length);
			assertEquals("not a level", new String(Files.readAllBytes(corrupt[0].toPath())));
			assertNotNull(LevelFile.load(server.file("server-level.lvl")));
		}
	}

	@Test
	public void theSaveKeepsTheLevelItsPlayerAndEntities() throws IOException {
		GenProperties props = new GenProperties();
		props.generator = GenType.FLAT;
		props.width = 32;
		props.length = 48;
		World world = new World(props, GenerationTest.QUIET);
		// spawnY 40 is set together with spawnSet true and must come back as 40.
		world.spawnSet = true;
		world.spawnY = 40;
		Player player = new Player(world);
		player.x = 5;
		// Slot 2 is emptied to check that a null slot stays null, while slot 0 keeps its
		// BuildTool.
		player.hotbar[2] = null;
		world.entities.add(new SignEntity(world));
		File file = Files.createTempFile("level", ".lvl").toFile();
		assertTrue(LevelFile.save(world, file));
		World back = LevelFile.load(file);
		assertArrayEquals(world.tiles, back.tiles);
		assertEquals(32, back.width);
		assertEquals(48, back.length);
		assertEquals(world.seed, back.seed);
		assertEquals(40, back.spawnY, 0);
		assertEquals(5, back.player.x, 0);
		assertEquals(null, back.player.hotbar[2]);
		assertTrue(back.player.hotbar[0] instanceof BuildTool);
		assertEquals(1, back.entities.size());
		assertTrue(back.entities.get(0) instanceof SignEntity);
	}

	/**
	 * Closing the GZIPOutputStream writes the gzip trailer, so the file is complete when it is
	 * returned.
	 */
	static File gzip(byte[] data) throws IOException {
		File file = Files.createTempFile("level", ".lvl").toFile();
		try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(file))) {
			out.write(data);
		}
		return file;
	}

	/** The bare layout: 256 x 64 x 256 tiles, with the old liquid and plant ids. */
	@Test
	public void theOldBareLayoutLoadsWithItsIdsMoved() throws IOException {
		// 256 * 64 * 256 is 4,194,304 tiles; with 256 * 256 tiles per layer the fill covers layers
		// 0 to 29 and at is the first tile of layer 31.
		byte[] tiles = new byte[256 * 64 * 256];
		java.util.Arrays.fill(tiles, 0, 256 * 256 * 30, (byte) 1);
		int at = 256 * 256 * 31;
		// Ids 8, 9, 10, 11 and 6 are the old ids; the asserts below give the block each must
		// become.
		tiles[at] = 8;
		tiles[at + 1] = 9;
		tiles[at + 2] = 10;
		tiles[at + 3] = 11;
		tiles[at + 4] = 6;
		World level = LevelFile.load(gzip(tiles));
		assertEquals(256, level.width);
		assertEquals(Block.STONE.id, level.tiles[0]);
		assertEquals(Block.WATER.id, level.tiles[at]);
		assertEquals(Block.STILL_WATER.id, level.tiles[at + 1]);
		assertEquals(Block.LAVA.id, level.tiles[at + 2]);
		assertEquals(Block.STILL_LAVA.id, level.tiles[at + 3]);
		assertEquals(Block.PLANT.id, level.tiles[at + 4]);
	}

	/** The headered layout: magic, a byte, two strings and a long, then the sizes as shorts. */
	@Test
	public void theOldHeaderedLayoutLoads() throws IOException {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The magic int, version byte, two UTF strings and long come before the sizes; the three
		// shorts are read as width 4, length 2 and height 3.
		out.writeInt(0x271bb788);
		out.writeByte(1);
		out.writeUTF("name");
		out.writeUTF("creator");
		out.writeLong(0);
		out.writeShort(4);
		out.writeShort(2);
		out.writeShort(3);
		// 4 * 2 * 3 is 24 tiles; index 8 is x 0, z 0, y 1, and its old id 8 must load as water.
		out.write(new byte[] { 1, 1, 1, 1, 1, 1, 1, 1, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		World level = LevelFile.load(gzip(bytes.toByteArray()));
		assertEquals(4, level.width);
		assertEquals(2, level.length);
		assertEquals(3, level.height);
		assertEquals(Block.WATER.id, level.tiles[8]);
	}

	/** The current layout: sizes as ints, the tiles, a marker and version, then one tag. */
	static byte[] tagged(int width, int length, int height, byte[] tiles, int version, Tag root) throws IOException {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(width);
		out.writeInt(length);
		out.writeInt(height);
		out.write(tiles);
		// The marker int and the version follow the tiles directly.
		out.writeInt(0x43424c56);
		out.writeInt(version);
		// With no root tag given, an id of 99 followed by a zero int is written in its place.
		if (root != null) {
			root.write(out);
		} else {
			out.writeInt(99); // an unknown tag id
			out.writeInt(0);
		}
		return bytes.toByteArray();
	}

	@Test
	public void anUnknownTagStillLoadsTheTiles() throws IOException {
		// A 2 x 2 x 2 level holds eight tiles, the exact length passed to tagged.
		byte[] tiles = { 1, 1, 1, 1, 2, 0, 0, 0 };
		World level = LevelFile.load(gzip(tagged(2, 2, 2, tiles, 1, null)));
		assertArrayEquals(tiles, level.tiles);
	}

	/** An older version's block 23 becomes a push tile chosen by the block beneath it. */
	@Test
	public void oldBlock23BecomesAPushTile() throws IOException {
		// Tiles index as x + width * (z + length * y), so layer y 0 is the first 4 * 2 = 8 tiles,
		// filled here with id 1.
		byte[] tiles = new byte[4 * 2 * 2];
		java.util.Arrays.fill(tiles, 0, 8, (byte) 1);
		tiles[3 + 4 * (1 + 2 * 1)] = 23; // x 3, z 1, y 1
		tiles[0 + 4 * (0 + 2 * 1)] = 23; // x 0, z 0, y 1
		// Tile 0 is x 0, z 0, y 0, directly beneath the block 23 at x 0, y 1, z 0; the one at x 3,
		// y 1, z 1 stands on index 7, which holds id 1.
		tiles[0] = (byte) Block.BLOCK_5.id;
		CompoundTag root = new CompoundTag();
		root.put("player", new CompoundTag());
		// Version 0 is older than the version 1 used above, so the conversion applies; the root
		// carries an empty player compound.
		World level = LevelFile.load(gzip(tagged(4, 2, 2, tiles, 0, root)));
		// Standing on id 1 gives BLOCK_55, standing on BLOCK_5 gives BLOCK_56.
		assertEquals(Block.BLOCK_55.id, level.getTile(3, 1, 1));
		assertEquals(Block.BLOCK_56.id, level.getTile(0, 1, 0));
	}
}
