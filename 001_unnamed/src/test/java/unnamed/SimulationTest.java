/*
 * Checks block and entity behaviour, partly in a running test server by watching SetTile packets,
 * mostly on small flat worlds built in memory by flat() and advanced by tick(). Several behaviours
 * depend on static flags on the server class. Tests switch them on, and the @After method puts all
 * four back so each test starts from the same settings, since statics live for the whole JVM.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallabex.game.VallaBexServer;
import com.vallabex.game.level.gen.GenProperties;
import com.vallabex.game.level.gen.GenType;
import com.vallabex.game.net.TestClient;
import com.vallabex.game.net.TestServer;
import com.vallabex.game.net.packet.Packet8SetTile;

import org.junit.After;
import org.junit.Test;

/** The world simulation. */
public class SimulationTest {

	/** Stone, dirt and grass up to y 32 of a 16 x 64 x 16 level, air above. */
	static World flat() {
		GenProperties props = new GenProperties();
		props.generator = GenType.FLAT;
		props.width = props.length = 16;
		// Every boolean generation setting is switched off, leaving only the flat layers.
		for (com.vallabex.game.settings.handlers.BooleanSetting s : props.settings) {
			s.setValue(false);
		}
		World world = new World(props, GenerationTest.QUIET);
		// The scheduler is built for its effect on the world; no reference to it is kept.
		new TaskScheduler(world);
		return world;
	}

	static void tick(World world, int times) {
		for (int i = 0; i < times; i++) {
			world.tick();
		}
	}

	@After
	public void defaults() {
		VallaBexServer.canExplode = false;
		VallaBexServer.canChainExplode = false;
		VallaBexServer.canDislodge = false;
		VallaBexServer.liquidTick = true;
	}

	@Test
	public void placedWaterFlowsInTheRunningServer() throws Exception {
		// With all generation features off, the area around x 10, z 10 is only the flat layers.
		try (TestServer server = new TestServer("generator=FLAT", "plants-gen=false", "caves-gen=false",
				"liquids-gen=false", "sands-gen=false", "ores-gen=false").start();
				TestClient alice = new TestClient(server.port, "alice").joined()) {
			// The client stands beside the edit so the tile changes are sent to it.
			alice.moveTo(10, 35, 10);
			alice.setTile(10, 33, 10, Block.WATER.id);
			// the block set on it wakes the water
			alice.setTile(10, 34, 10, Block.STONE.id);
			// the flowing water is sent as it spreads, and turns still
			alice.await(Packet8SetTile.class, p -> p.x == 11 && p.y == 33 && p.z == 10 && p.id == Block.WATER.id);
			alice.await(Packet8SetTile.class, p -> p.x == 12 && p.y == 33 && p.z == 10 && p.id == Block.STILL_WATER.id);
		}
	}

	@Test
	public void withoutLiquidTickWaterStaysPut() throws Exception {
		try (TestServer server = new TestServer("generator=FLAT", "plants-gen=false", "caves-gen=false",
				"liquids-gen=false", "sands-gen=false", "ores-gen=false", "liquid-tick=false").start();
				TestClient alice = new TestClient(server.port, "alice").joined()) {
			alice.moveTo(10, 35, 10);
			alice.setTile(10, 33, 10, Block.WATER.id);
			alice.setTile(10, 34, 10, Block.STONE.id);
			// The echo of the stone shows the edit arrived; after 1.5 s the neighbour must still
			// be air.
			alice.await(Packet8SetTile.class, p -> p.y == 34 && p.id == Block.STONE.id);
			Thread.sleep(1500);
			assertEquals(0, alice.tile(11, 33, 10));
		}
	}

	@Test
	public void waterAndLavaMeetInObsidian() {
		World world = flat();
		// Water at x 3 and lava at x 9 sit on the same row just above the ground, so their spreads
		// meet between them.
		world.setTileQueued(3, 33, 8, Block.WATER.id);
		world.setTileQueued(9, 33, 8, Block.LAVA.id);
		tick(world, 20);
		int obsidian = 0;
		for (int x = 0; x < 16; x++) {
			obsidian += world.getTile(x, 33, 8) == Block.OBSIDIAN.id ? 1 : 0;
		}
		assertTrue(obsidian > 0);
		// Masking with 0xfe clears bit 0, so the tile at x 0 passes if it is the water id or that
		// id with bit 0 set.
		assertEquals(Block.WATER.id, world.getTile(0, 33, 8) & 0xfe);
	}

	@Test
	public void sandFallsAndSettles() {
		World world = flat();
		// Placed at y 40, the sand must end at y 33, the first air above the ground, leaving y 40
		// empty after 60 ticks.
		world.setTile(5, 40, 5, Block.SAND.id);
		tick(world, 60);
		assertEquals(0, world.getTile(5, 40, 5));
		assertEquals(Block.SAND.id, world.getTile(5, 33, 5));
	}

	@Test
	public void grassDirtAndPlantsFollowLightAndGround() {
		World world = flat();
		// Stone above makes onAdded turn grass to dirt; with air above, the same call turns dirt
		// back to grass.
		world.setTile(5, 33, 5, Block.STONE.id);
		Block.GRASS.onAdded(world, 5, 32, 5);
		assertEquals(Block.DIRT.id, world.getTile(5, 32, 5));
		world.setTile(5, 33, 5, 0);
		Block.DIRT.onAdded(world, 5, 32, 5);
		assertEquals(Block.GRASS.id, world.getTile(5, 32, 5));
		// setTileRaw places without running onAdded, so each check is triggered by calling it
		// directly: a flower on the ground stays, one with stone above is removed, and a rose in
		// the air at y 40 is removed.
		world.setTileRaw(6, 33, 6, Block.FLOWER.id);
		Block.FLOWER.onAdded(world, 6, 33, 6);
		assertEquals(Block.FLOWER.id, world.getTile(6, 33, 6));
		world.setTileRaw(6, 34, 6, Block.STONE.id);
		Block.FLOWER.onAdded(world, 6, 33, 6);
		assertEquals(0, world.getTile(6, 33, 6));
		world.setTileRaw(7, 40, 7, Block.ROSE.id);
		Block.ROSE.onAdded(world, 7, 40, 7);
		assertEquals(0, world.getTile(7, 40, 7));
	}

	@Test
	public void leavesClearLiquidsAndHoldThemOff() {
		World world = flat();
		world.setTileQueued(8, 33, 8, Block.WATER.id);
		tick(world, 3);
		// Leaves placed above the water clear both it and the tile it spread to; water started
		// later at x 3 must not reach x 7, beside the leaves' column.
		world.setTile(8, 34, 8, Block.LEAVES.id);
		assertEquals(0, world.getTile(8, 33, 8));
		assertEquals(0, world.getTile(9, 33, 8));
		world.setTileQueued(3, 33, 8, Block.WATER.id);
		tick(world, 20);
		assertEquals(0, world.getTile(7, 33, 8));
	}

	@Test
	public void tntPrimesBesideLavaOnlyWhenItCanExplode() {
		World world = flat();
		// The lava beside it does not change the tile while canExplode is off; once on, the tile
		// is removed and a PrimedTnt entity is added.
		world.setTileRaw(5, 33, 5, Block.LAVA.id);
		world.setTileRaw(6, 33, 5, Block.FALLING_TILE.id);
		Block.FALLING_TILE.onAdded(world, 6, 33, 5);
		assertEquals(Block.FALLING_TILE.id, world.getTile(6, 33, 5));
		VallaBexServer.canExplode = true;
		Block.FALLING_TILE.onAdded(world, 6, 33, 5);
		assertEquals(0, world.getTile(6, 33, 5));
		assertTrue(world.entities.get(0) instanceof PrimedTnt);
	}

	@Test
	public void primedTntExplodesAndChainsOnlyWhenAllowed() {
		World world = flat();
		world.setTileRaw(9, 32, 8, Block.FALLING_TILE.id);
		// The entity starts just above the ground beside a FALLING_TILE block; after 10 ticks the
		// entity is gone and the ground at x 8, y 31 and the neighbour at x 9, y 32 are air.
		world.addEntity(new PrimedTnt(world, Block.FALLING_TILE, 8, 33, 8, 5));
		tick(world, 10);
		assertEquals(0, world.entities.size());
		assertEquals(0, world.getTile(8, 31, 8));
		assertEquals(0, world.getTile(9, 32, 8));

		// With chaining on, after 6 ticks exactly one entity exists and it is a PrimedTnt.
		VallaBexServer.canChainExplode = true;
		world = flat();
		world.setTileRaw(9, 32, 8, Block.FALLING_TILE.id);
		world.addEntity(new PrimedTnt(world, Block.FALLING_TILE, 8, 33, 8, 5));
		tick(world, 6);
		assertTrue(world.entities.size() == 1 && world.entities.get(0) instanceof PrimedTnt);
	}

	@Test
	public void launchersThrowBlocksOnlyWhenAllowed() {
		World world = flat();
		// A block beside the launcher stays put while canDislodge is off; once on, stone placed
		// above it turns to air and a SettlingBlock entity appears.
		world.setTile(5, 33, 5, Block.LAUNCHER_TILE.id);
		world.setTile(6, 33, 5, Block.STONE.id);
		assertEquals(Block.STONE.id, world.getTile(6, 33, 5));
		VallaBexServer.canDislodge = true;
		world.setTile(5, 34, 5, Block.STONE.id);
		assertEquals(0, world.getTile(5, 34, 5));
		assertTrue(world.entities.get(0) instanceof SettlingBlock);
	}

	@Test
	public void pushTilesPushAndEntitiesFall() {
		World world = flat();
		SignEntity sign = new SignEntity(world);
		sign.setPosition(4, 45, 4);
		world.addEntity(sign);
		// Five ticks are enough for the sign placed at y 45 to fall below it.
		tick(world, 5);
		assertTrue(sign.y < 45);
		// A collision with BLOCK_56 sets the sign's velZ to 0.5.
		Block.BLOCK_56.onEntityCollision(world, 0, 0, 0, sign, 0);
		assertEquals(0.5f, sign.velZ, 0);
		// thrown debris flies on until something stops it
		ExplodingDebris debris = new ExplodingDebris(world);
		debris.setPosition(4, 45, 4);
		debris.velX = 0.5f;
		world.addEntity(debris);
		tick(world, 2);
		assertTrue(world.entities.contains(debris));
		// Two ticks at velX 0.5 from x 4 give x 5, and the debris is still listed since nothing
		// stopped it.
		assertEquals(5, debris.x, 0.01);
	}

	@Test
	public void theServerWorldKeepsAtMostMaxEntitiesAndHonoursLiquidTick() {
		ServerWorld world = new ServerWorld(flat());
		int max = VallaBexServer.maxEntities;
		// The limit is lowered to 2 inside try so the finally block restores it even when an
		// assert fails.
		VallaBexServer.maxEntities = 2;
		try {
			SignEntity first = new SignEntity(world);
			world.addEntity(first);
			world.addEntity(new SignEntity(world));
			world.addEntity(new SignEntity(world));
			// Adding a third entity removes the earliest one, which is left with a negative
			// entityId.
			assertEquals(2, world.entities.size());
			assertFalse(world.entities.contains(first));
			assertTrue(first.entityId < 0);
		} finally {
			VallaBexServer.maxEntities = max;
		}
		// With liquidTick off, queued water is not placed at all in the ServerWorld.
		VallaBexServer.liquidTick = false;
		world.setTileQueued(3, 33, 3, Block.WATER.id);
		assertEquals(0, world.getTile(3, 33, 3));
	}
}
