/*
 * Tests level generation in two ways: through a running server's properties, and directly by
 * building World from GenProperties in this JVM. count turns a World's tiles into a histogram of
 * the 256 possible ids, and the tests compare block ids against it. The direct tests check that
 * every generator type places each expected block at least once, that a name or index picks the
 * generator, that each off flag removes its blocks, and that a seed repeats its level. QUIET is
 * the LogSink passed to World so that generation prints nothing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallabex.game.level.gen.GenProperties;
import com.vallabex.game.level.gen.GenType;
import com.vallabex.game.net.TestClient;
import com.vallabex.game.net.TestServer;

import java.util.Properties;
import java.util.UUID;

import org.junit.Test;

/** Level generation. */
public class GenerationTest {

	static final LogSink QUIET = new LogSink() {
		public void printLine(String line) {
		}

		public void printProgress(int percent) {
		}

		public void setStage(String stage) {
		}
	};

	static int[] count(World world) {
		int[] counts = new int[256];
		for (byte b : world.tiles) {
			// The mask maps the negative bytes -128..-1 to 128..255, so every tile counts at a
			// valid index.
			counts[b & 0xff]++;
		}
		return counts;
	}

	@Test
	public void theServerGeneratesFromItsProperties() throws Exception {
		try (TestServer server = new TestServer("generator=flat", "seed=my world", "level-width=32", "level-length=48",
				"level-height=64", "plants-gen=false", "ores-gen=false", "caves-gen=false", "sands-gen=false",
				"liquids-gen=false", "bounds-gen=false").start();
				TestClient alice = new TestClient(server.port, "alice").joined()) {
			assertEquals(32, alice.size.width);
			assertEquals(48, alice.size.length);
			assertEquals(64, alice.size.height);
			assertEquals(false, alice.size.hasBounds);
			// A seed that is not a number, here "my world", becomes the most significant bits of
			// the name-based UUID of its bytes.
			assertEquals(UUID.nameUUIDFromBytes("my world".getBytes()).getMostSignificantBits(), alice.size.seed);
			// flat: stone, three of dirt, grass at 32, nothing else
			assertEquals(Block.STONE.id, alice.tile(3, 0, 3));
			assertEquals(Block.DIRT.id, alice.tile(3, 31, 3));
			assertEquals(Block.GRASS.id, alice.tile(3, 32, 3));
			assertEquals(0, alice.tile(3, 33, 3));
		}
	}

	/**
	 * Each of the five generators makes a full landscape, the early one also on levels wider than
	 * long; the bugged classic one has no ores.
	 */
	@Test
	public void everyGeneratorMakesTheWholeLandscape() {
		// The order matters: CLASSIC_BUGGED is checked only against the first 12 entries, which
		// leaves out the three ores at the end.
		Block[] expected = { Block.STONE, Block.DIRT, Block.GRASS, Block.WATER, Block.LAVA, Block.SAND, Block.GRAVEL,
				Block.LOG, Block.LEAVES, Block.PLANT, Block.FLOWER, Block.ROSE, Block.COMMON_ORE, Block.UNCOMMON_ORE, Block.RARE_ORE };
		String missing = "";
		for (GenType type : GenType.values()) {
			GenProperties props = new GenProperties();
			props.generator = type;
			props.width = props.length = 128;
			props.seed = 42L;
			int[] counts = count(new World(props, QUIET));
			// EARLYDEV's counts add three 256 by 192 levels to the first 128 by 128 one before the
			// check.
			if (type == GenType.EARLYDEV) {
				// its noise is not seeded, so it is judged on three larger levels together, wider
				// than long
				props.width = 256;
				props.length = 192;
				for (int i = 0; i < 3; i++) {
					int[] more = count(new World(props, QUIET));
					for (int id = 0; id < 256; id++) {
						counts[id] += more[id];
					}
				}
			}
			// Still water and still lava count as water and lava, whichever form the generator
			// used.
			counts[Block.WATER.id] += counts[Block.STILL_WATER.id];
			counts[Block.LAVA.id] += counts[Block.STILL_LAVA.id];
			for (int i = 0; i < (type == GenType.CLASSIC_BUGGED ? 12 : expected.length); i++) {
				if (counts[expected[i].id] == 0) {
					missing += " " + type + ":" + expected[i].id;
				}
			}
		}
		// missing gathers a "TYPE:id" entry for each absent block, so one failure names every gap
		// at once.
		assertEquals("", missing);
	}

	@Test
	public void generatorsAreChosenByNameOrIndex() {
		// An index, a name with spaces around it, or a plain name picks the generator, and an
		// unknown name falls back to CURRENT.
		assertEquals(GenType.CLASSIC_BUGGED, GenType.fromNameOrId("2"));
		assertEquals(GenType.EARLYDEV, GenType.fromNameOrId(" pre-a0.0.0 "));
		assertEquals(GenType.FLAT, GenType.fromNameOrId("flat"));
		assertEquals(GenType.CURRENT, GenType.fromNameOrId("nonsense"));
	}

	@Test
	public void theGenerationFlagsLeaveOutTheirParts() {
		GenProperties props = new GenProperties();
		Properties file = new Properties();
		for (String key : new String[] { "liquids-gen", "plants-gen", "sands-gen", "ores-gen", "caves-gen" }) {
			file.setProperty(key, "false");
		}
		file.setProperty("level-width", "64");
		file.setProperty("level-length", "64");
		file.setProperty("seed", "7");
		// load returns true when every value parses; a width of "wide" makes it return false.
		assertTrue(props.load(file));
		int[] counts = count(new World(props, QUIET));
		for (Block block : new Block[] { Block.WATER, Block.STILL_WATER, Block.LAVA, Block.SAND, Block.GRAVEL, Block.LOG,
				Block.FLOWER, Block.COMMON_ORE }) {
			assertEquals("block " + block.id, 0, counts[block.id]);
		}
		file.setProperty("level-width", "wide");
		assertTrue(!props.load(file));
	}

	@Test
	public void theSameSeedGivesTheSameLevel() {
		GenProperties props = new GenProperties();
		props.width = props.length = 64;
		props.seed = 99L;
		// Two levels built from the same seed and size must match byte for byte.
		assertTrue(java.util.Arrays.equals(new World(props, QUIET).tiles, new World(props, QUIET).tiles));
	}
}
